/*
 * Runs once as a JUnit test to print the app's state after start rather than check it. It prints
 * the window title, the bus, tram and minibus route names, each marker's title with hidden ones
 * marked, and the latest toast if one was shown. The server is stopped at the end, and also before
 * start when the serverDown system property is true, which makes route loading fail.
 */
package com.ralbevo.bus3012;

import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: MainActivity under Robolectric against the server replacement, printing the drawer's
 * route lists and the markers. With -DserverDown=true the server is stopped before the start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        if (Boolean.getBoolean("serverDown")) {
            host.server.stop();
        }
        MainActivity activity = Host.start().get();
        System.out.println(activity.getTitle());
        NavigationDrawerFragment drawer = activity.navigationDrawer;
        print("Bus", drawer.busList);
        print("Tram", drawer.tramList);
        print("Minibus", drawer.mtaxiList);
        for (Marker marker : Host.markers(activity)) {
            System.out.println("Marker " + marker.getTitle() + (marker.isVisible() ? "" : " (hidden)"));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        host.server.stop();
    }

    private static void print(String kind, ListView list) {
        System.out.println(kind + ": " + String.join(" ", Host.names(list)));
    }
}
