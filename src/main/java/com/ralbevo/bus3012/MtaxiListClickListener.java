/*
 * Lets a tap on a row of the fragment's mtaxiList go through the same route-tick handler that the
 * other two drawer lists use. The listener holds nothing but its fragment.
 */
package com.ralbevo.bus3012;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a tap on an mtaxiList row to checkBoxRouteClick, with its position and the current
 * showAllRoutes flag.
 */
class MtaxiListClickListener implements
        AdapterView.OnItemClickListener {
    final NavigationDrawerFragment fragment;

    MtaxiListClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int position, long arg3) {

        // showAllRoutes is read from the static field on every tap, so a change made elsewhere
        // applies to the next tap on this list.
        fragment.checkBoxRouteClick(fragment.mtaxiList, position, NavigationDrawerFragment.showAllRoutes);
    }
}
