/*
 * Drives the whole app through one MainActivity per test against a fresh TransportServer. It
 * observes the app only from outside: drawer rows and their check boxes, the markers read from the
 * cluster manager, toasts, dialogs and the lastroutes preference. setUp resets two static flags of
 * NavigationDrawerFragment and builds the Host, whose constructor starts the server and stores its
 * url, and tearDown stops that server. Most tests call start, which waits until the routes and
 * first vehicles are in. They then act through tap, the all-routes box, the menu or lifecycle
 * calls, and wait again with Host.refresh or Host.runUntilRefreshed.
 */
package com.ralbevo.bus3012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralbevo.bus3012.server.TransportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** One test for each job of the app, run against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Every title the vehicles get when all routes are shown, already sorted as visibleTitles
     * returns them, so lists compare with assertEquals directly.
     */
    private static final List<String> ALL = Arrays.asList(
            "А10 А101ВС", "А10 А102ВС", "А19 А105ВС", "М36 М104ОР", "Тр1 Т103");

    private Host host;
    /**
     * Set by start, or directly by the tests that build the activity themselves.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NavigationDrawerFragment drawer;

    @Before
    public void setUp() throws Exception {
        // A fresh process starts with these; they outlive an activity and a test.
        NavigationDrawerFragment.showAllRoutes = true;
        NavigationDrawerFragment.noRoutesSelected = false;
        // Built per test, so each test gets its own server and a pref_server pointing to it.
        host = new Host();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private void start() {
        controller = Host.start();
        activity = controller.get();
        drawer = activity.navigationDrawer;
    }

    @Test
    public void startCentresTheMapOnUlanUdeAndSetsUpTheDrawer() {
        // Held so that the loading image can be checked before any download finishes and hides it.
        Host.holdBackground();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ImageView loading = (ImageView) activity.findViewById(R.id.imgLoad);
        // The loading image animates while the drawer shows it.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Only now do the downloads run, and the refresh wait makes sure start-up is complete
        // before the camera and settings are read.
        Host.releaseBackground();
        Host.runUntilRefreshed(activity, Collections.<Marker>emptyList());

        assertEquals(activity.getString(R.string.title_activity_main), activity.getTitle().toString());
        // The map's camera begins at 0,0 with zoom 2, so these values show that the app moved it.
        assertEquals(new LatLng(51.830544, 107.6411407), activity.map.getCameraPosition().target);
        assertEquals(12f, activity.map.getCameraPosition().zoom, 0f);
        UiSettings settings = activity.map.getUiSettings();
        assertFalse(settings.isRotateGesturesEnabled());
        assertTrue(settings.isZoomControlsEnabled());
        assertTrue(settings.isMyLocationButtonEnabled());
        assertTrue(activity.map.isMyLocationEnabled());
        // A bit test, since other display options may be set as well.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(activity.navigationDrawer.drawerToggle);
    }

    @Test
    public void routeListsHoldEachNumberOncePerKindWithItsColour() {
        start();
        // The data holds bus 10 and minibus 36 twice each, and a trolleybus the app doesn't list.
        assertEquals(Arrays.asList("10", "19"), Host.names(drawer.busList));
        assertEquals(Arrays.asList("1", "2"), Host.names(drawer.tramList));
        assertEquals(Arrays.asList("36", "77"), Host.names(drawer.mtaxiList));
        // The colour strip of each list's first row stands for the whole list; the values are ARGB
        // with full alpha.
        assertEquals(0xffb92b2b, stripColour(drawer.busList));
        assertEquals(0xff80c12b, stripColour(drawer.tramList));
        assertEquals(0xfffdb516, stripColour(drawer.mtaxiList));
        // Gone once the routes are in, whereas the start test sees it visible before that.
        assertEquals(View.GONE, activity.findViewById(R.id.imgLoad).getVisibility());
    }

    /**
     * Native graphics draw the icons into real pixels, which pointing and darkPixels read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void markersShowEachVehicleWithItsIconAndRefreshEveryInterval() {
        start();
        // Vehicle 107 lacks its plate and 106's route is not requested, so neither is drawn.
        assertEquals(ALL, visibleTitles());
        // Only four titles get a direction check; the А19 icon is checked just for dark pixels.
        for (Marker marker : Host.markers(activity)) {
            Bitmap icon = marker.getIcon().getBitmap();
            String title = marker.getTitle();
            if (title.equals("А10 А101ВС")) { // dir 90: unrotated, pointing east
                assertEquals("east", pointing(icon, 0xffb92b2b));
            } else if (title.equals("Тр1 Т103")) { // dir 0
                assertEquals("north", pointing(icon, 0xff80c12b));
            } else if (title.equals("М36 М104ОР")) { // dir 270
                assertEquals("west", pointing(icon, 0xfffdb516));
            } else if (title.equals("А10 А102ВС")) { // dir 180
                assertEquals("south", pointing(icon, 0xffb92b2b));
            }
            assertTrue("route number drawn on " + title, darkPixels(icon) > 0);
        }

        // With no interval chosen the refresh comes every 25000 ms, and after one refresh the same
        // titles are shown.
        assertEquals(25000, activity.updateIntervalMs);
        Host.refresh(activity);
        assertEquals(ALL, visibleTitles());
    }

    @Test
    public void tappingARowWithAllRoutesShownShowsThatRouteAlone() {
        start();
        // With showAllRoutes true, this tap switches from every route to row 0's route alone.
        tap(drawer.busList, 0);

        assertEquals(Arrays.asList("А10 А101ВС", "А10 А102ВС"), visibleTitles());
        assertEquals(Arrays.asList("10"), ticked());
        assertFalse(drawer.allRoutesCheckBox.isChecked());
        // The choice is stored as a JSON list under lastroutes, which the next start reads back.
        assertEquals("[{\"routeName\":\"10\",\"routeId\":0}]", savedRoutes());
        // After a refresh the new markers keep the same filter.
        Host.refresh(activity);
        assertEquals(Arrays.asList("А10 А101ВС", "А10 А102ВС"), visibleTitles());
    }

    @Test
    public void tappingRowsThenAddsAndRemovesRoutesUntilNoneIsShown() {
        start();
        tap(drawer.busList, 0);
        tap(drawer.tramList, 0);
        assertEquals(Arrays.asList("А10 А101ВС", "А10 А102ВС", "Тр1 Т103"), visibleTitles());
        assertEquals(Arrays.asList("10", "1"), ticked());

        // A ticked row tapped again drops its route from those shown.
        tap(drawer.busList, 0);
        assertEquals(Arrays.asList("Тр1 Т103"), visibleTitles());
        tap(drawer.tramList, 0);
        assertEquals(Collections.emptyList(), visibleTitles());
        assertEquals(Collections.emptyList(), ticked());
        Host.refresh(activity);
        assertEquals(Collections.emptyList(), visibleTitles());
        // With no route shown, every vehicle still gets a marker, only hidden: five markers for
        // ALL's five titles.
        assertEquals(ALL.size(), Host.markers(activity).size());
    }

    @Test
    public void allRoutesBoxTicksOrClearsEveryRow() {
        start();
        tap(drawer.busList, 0);

        // The first click, after the single tap left the box clear, ticks every row of all three
        // lists and stores an empty string under lastroutes.
        drawer.allRoutesCheckBox.performClick();
        assertEquals(Arrays.asList("10", "19", "1", "2", "36", "77"), ticked());
        assertEquals(ALL, visibleTitles());
        assertEquals("", savedRoutes());

        // The second click clears every row, and lastroutes stays an empty string, the same value
        // as for all routes.
        drawer.allRoutesCheckBox.performClick();
        assertEquals(Collections.emptyList(), ticked());
        assertEquals(Collections.emptyList(), visibleTitles());
        assertEquals("", savedRoutes());
        Host.refresh(activity);
        assertEquals(Collections.emptyList(), visibleTitles());
    }

    @Test
    public void routesChosenBeforeAreChosenAgainAtTheNextStart() {
        start();
        tap(drawer.busList, 0);
        tap(drawer.tramList, 0);
        // destroy ends this activity, but the static flags stay as the taps left them.
        controller.pause().stop().destroy();

        // Reset as a new process would do, so that only lastroutes carries the choice into the
        // next start.
        NavigationDrawerFragment.showAllRoutes = true;
        start();
        assertEquals(Arrays.asList("10", "1"), ticked());
        assertEquals(Arrays.asList("А10 А101ВС", "А10 А102ВС", "Тр1 Т103"), visibleTitles());
    }

    @Test
    public void settingsOpenFromTheMenuAndTheirIntervalSetsTheRefresh() {
        start();
        // Robolectric only records the started intent, so the test builds SettingsActivity itself
        // from it.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // Paused and stopped as if the settings screen covered it.
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertNotNull(settings.findPreference("pref_copy"));
        ((ListPreference) settings.findPreference("pref_interval")).setValue("10");
        // Up finishes the settings screen instead of starting another activity.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());

        controller.restart().resume();
        // The value was set as "10" seconds and is read back as 10 × 1000 = 10000 ms after restart
        // and resume.
        assertEquals(10000, activity.updateIntervalMs);
        Host.refresh(activity);
        assertEquals(ALL, visibleTitles());
    }

    @Test
    public void copyrightEntryShowsTheNoteWithALink() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // Row 1 of the settings list opens the note.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.pref_copy), shadowOf(dialog).getTitle().toString());
        TextView note = (TextView) shadowOf(dialog).getView();
        // Exactly one URL span, with LinkMovementMethod so that the link can be tapped.
        URLSpan[] links = ((Spanned) note.getText()).getSpans(0, note.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(note.getMovementMethod() instanceof LinkMovementMethod);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's dismiss goes through a posted message, so the looper must idle before the
        // dialog reads as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeButtonOpensAndClosesTheDrawerAndRebuildsTheMenu() {
        start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The slide is run by a scroller, so it must be stepped to its end before isDrawerOpen
        // changes.
        slideDrawer();
        assertTrue(drawer.isDrawerOpen());
        // While the drawer is open, the drawer's menu is the one built.
        MenuItem settings = shadowOf(activity).getOptionsMenu().findItem(R.id.action_settings);
        assertNotNull(settings);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        slideDrawer();
        assertFalse(drawer.isDrawerOpen());
        MenuItem rebuilt = shadowOf(activity).getOptionsMenu().findItem(R.id.action_settings);
        assertNotNull(rebuilt);
        // A different MenuItem shows that the menu was rebuilt when the drawer closed.
        assertNotSame(settings, rebuilt);
    }

    @Test
    public void connectionErrorsAreToldAndTheRoutesLoadAgainAtTheNextStart() throws Exception {
        // Stopping the server before start makes the first route load and vehicle fetch fail.
        host.server.stop();
        start();
        assertEquals(activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // No adapter means the route lists were never filled.
        assertNull(drawer.busList.getAdapter());
        // The next refresh is still posted despite the error.
        assertTrue(activity.handler.hasCallbacks(activity.updateRunnable));

        TransportServer server = new TransportServer();
        // A new server on a new url; restart and resume read pref_server again and load the routes
        // that failed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_server", server.url()).commit();
        controller.pause().stop().restart().resume();
        Host.runUntilRefreshed(activity, Collections.<Marker>emptyList());
        assertEquals(Arrays.asList("10", "19"), Host.names(drawer.busList));
        List<Marker> before = new ArrayList<Marker>(Host.markers(activity));
        assertEquals(ALL.size(), before.size());

        // An error page in place of the vehicles is told the same way.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_server", server.url() + "/none").commit();
        assertFailedRefreshIsToldAndKeeps(before);

        // With the server gone, the connection-error path is checked once more.
        server.stop();
        assertFailedRefreshIsToldAndKeeps(before);
    }

    /** Runs the next refresh, which fails: it is told, the markers stay and the one after is posted. */
    private void assertFailedRefreshIsToldAndKeeps(List<Marker> before) {
        // Reset so that only a toast from this refresh counts.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.updateIntervalMs));
        // Done only once the error is shown and the next refresh is posted.
        Host.runUntil(() -> ShadowToast.getLatestToast() != null && activity.handler.hasCallbacks(activity.updateRunnable));
        // The same Marker objects in the same order, so nothing was replaced.
        assertEquals(before, new ArrayList<Marker>(Host.markers(activity)));
    }

    @Test
    public void leavingStopsTheRefreshAndComingBackResumesIt() {
        start();
        List<Marker> before = new ArrayList<Marker>(Host.markers(activity));
        // The next refresh starts its download, and the app is left before the download ends.
        Host.holdBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.updateIntervalMs));
        controller.pause().stop();
        Host.releaseBackground();
        // Lets the held download finish in the background before checking that it changed nothing.
        Host.runUntil(Host::backgroundIdle);
        // Two intervals is long enough for one more refresh to run if pause and stop had left one
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.updateIntervalMs * 2));
        assertFalse(activity.handler.hasCallbacks(activity.updateRunnable));
        assertEquals(before, new ArrayList<Marker>(Host.markers(activity)));

        controller.restart().resume();
        // Resuming starts the refresh again; the wait asks for markers other than those in before.
        Host.runUntilRefreshed(activity, before);
        assertEquals(ALL, visibleTitles());
    }

    /** Lets the drawer's slide run to its end, as drawing the frames would. */
    private void slideDrawer() {
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // 100 frames of 16 ms make 1.6 s in all; computeScroll moves the drawer by the time the
        // looper's clock says has passed.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    private List<String> visibleTitles() {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : Host.markers(activity)) {
            if (marker.isVisible()) {
                titles.add(marker.getTitle());
            }
        }
        Collections.sort(titles);
        return titles;
    }

    private static int stripColour(ListView list) {
        // Reads only the first row, and casts its background to ColorDrawable, which throws if
        // that background is not a plain colour.
        return ((ColorDrawable) list.getChildAt(0).findViewById(R.id.flColor).getBackground()).getColor();
    }

    /** The labels of the ticked rows, bus, tram and minibus lists in turn. */
    private List<String> ticked() {
        List<String> ticked = new ArrayList<String>();
        for (ListView list : new ListView[] {drawer.busList, drawer.tramList, drawer.mtaxiList}) {
            // Looks only at child views, that is, the rows laid out.
            for (int i = 0; i < list.getChildCount(); i++) {
                CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.checkBoxRoute);
                if (box.isChecked()) {
                    ticked.add(box.getText().toString());
                }
            }
        }
        return ticked;
    }

    private void tap(ListView list, int position) {
        // Passes the row's view and id, as a real touch on that row would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private String savedRoutes() {
        // null when nothing was ever saved; an empty string after the all-routes box is used.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("lastroutes", null);
    }

    /** Which way the triangle of the given colour points: its centre lies towards its base. */
    private static String pointing(Bitmap icon, int colour) {
        int minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
        long sumX = 0, sumY = 0, count = 0;
        for (int y = 0; y < icon.getHeight(); y++) {
            for (int x = 0; x < icon.getWidth(); x++) {
                // Only exact colour matches count, so blended edge pixels are left out.
                if (icon.getPixel(x, y) == colour) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        assertTrue("no pixel of the kind's colour", count > 0);
        // Centroid minus box centre: for a box spanning x 0 to 20 whose matching pixels average x
        // = 7, dx = 7 − 10 = −3, so the base is on the left and the tip points east.
        double dx = (double) sumX / count - (minX + maxX) / 2.0;
        double dy = (double) sumY / count - (minY + maxY) / 2.0;
        // The larger offset picks the axis; y grows downwards, so dy < 0 puts the base above and
        // the triangle points south.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? "east" : "west";
        }
        return dy < 0 ? "south" : "north";
    }

    private static int darkPixels(Bitmap icon) {
        int count = 0;
        for (int y = 0; y < icon.getHeight(); y++) {
            for (int x = 0; x < icon.getWidth(); x++) {
                int pixel = icon.getPixel(x, y);
                // Dark means alpha above 0x80 and red, green and blue each below 0x40; the >>>
                // shift keeps alpha from coming out negative.
                if ((pixel >>> 24) > 0x80 && (pixel & 0xff) < 0x40 && ((pixel >> 8) & 0xff) < 0x40
                        && ((pixel >> 16) & 0xff) < 0x40) {
                    count++;
                }
            }
        }
        return count;
    }
}
