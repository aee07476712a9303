/*
 * Handles taps on the all-routes checkbox. It sets every route checkbox in the bus, tram and mtaxi
 * lists to the master box's new state, flips the two shared static filter flags, saves the
 * selection and calls selectRoute.
 */
package com.ralbevo.bus3012;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
    final NavigationDrawerFragment fragment;

    SelectAllClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.allRoutesCheckBox.isChecked()) {
            NetworkUtils.setAllChecked(fragment.busList,true);
            NetworkUtils.setAllChecked(fragment.tramList, true);
            NetworkUtils.setAllChecked(fragment.mtaxiList, true);

            // VehicleMarkersTask reads these flags. noRoutesSelected hides every vehicle, and
            // showAllRoutes skips the per-route filter.
            NavigationDrawerFragment.noRoutesSelected = false;
            NavigationDrawerFragment.showAllRoutes = true;//специальное значение для того чтобы показать все
            fragment.saveSelectedRoutes();
            fragment.selectRoute("0", 0, 2);
        } else {
            NetworkUtils.setAllChecked(fragment.busList,false);
            NetworkUtils.setAllChecked(fragment.tramList, false);
            NetworkUtils.setAllChecked(fragment.mtaxiList, false);
            NavigationDrawerFragment.noRoutesSelected = true;
            NavigationDrawerFragment.showAllRoutes = false;
            fragment.saveSelectedRoutes();
            // The two branches differ only in the check value, the opposite flag pair and the last
            // selectRoute argument: 2 when all routes are on, 3 when all are off.
            fragment.selectRoute("0", 0, 3);
        }
    }
}
