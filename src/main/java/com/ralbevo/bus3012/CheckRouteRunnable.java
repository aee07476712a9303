/*
 * Finds the row in a route list whose checkbox text equals a given route name and hands that row's
 * index, with the current show-all flag, to the fragment's checkbox click handler.
 */
package com.ralbevo.bus3012;

import android.widget.CheckBox;
import android.widget.ListView;

class CheckRouteRunnable implements Runnable {
    final NavigationDrawerFragment fragment;
    final ListView listView;
    final String routeName;

    CheckRouteRunnable(NavigationDrawerFragment fragment, ListView listView, String routeName) {
        this.fragment = fragment;
        this.listView = listView;
        this.routeName = routeName;
    }

    @Override
    public void run() {
        // Only the child views currently laid out are scanned. The first match stops the loop, and
        // if no row matches nothing happens.
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (((CheckBox) listView.getChildAt(i).findViewById(R.id.checkBoxRoute)).getText().equals(routeName)) {
                fragment.checkBoxRouteClick(listView, i, NavigationDrawerFragment.showAllRoutes);
                break;
            }
        }
    }
}
