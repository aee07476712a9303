/*
 * Brings the fragment's drawer toggle icon into line with the drawer's current open or closed
 * state when run.
 */
package com.ralbevo.bus3012;

class DrawerSyncRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    DrawerSyncRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
