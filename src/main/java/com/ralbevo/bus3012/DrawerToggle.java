/*
 * Drawer toggle bound to a navigation drawer fragment. On top of the base open and close handling,
 * each time the drawer finishes opening or closing it asks the host activity to rebuild its
 * options menu.
 */
package com.ralbevo.bus3012;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    DrawerToggle(NavigationDrawerFragment navigationDrawerFragment, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        fragment = navigationDrawerFragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // getActivity() returns null while the fragment is detached, so the menu refresh is
        // skipped in that case.
        if (fragment.isAdded()) {
            fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
        }

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (fragment.isAdded()) {
            fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
        }
    }

}
