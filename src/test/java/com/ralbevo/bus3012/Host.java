/*
 * Sets up and drives MainActivity for the tests. Constructing a Host starts a TransportServer and
 * stores its url under pref_server, so it must come before the activity is built. The static
 * helpers share one list of held AsyncTasks. They wait by idling Robolectric's paused main looper
 * until a condition holds, with a 20-second limit, and runUntilRefreshed names the usual
 * condition: a finished vehicle refresh.
 */
package com.ralbevo.bus3012;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.ralbevo.bus3012.server.TransportServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the start and the tests: the server replacement on 127.0.0.1, its
 * address in the "pref_server" setting, and MainActivity under Robolectric's paused main looper.
 */
class Host {
    /**
     * Held task runnables, static and shared by every caller until releaseBackground empties the
     * list.
     */
    private static final List<Runnable> held = new ArrayList<Runnable>();
    final TransportServer server;

    Host() throws IOException {
        server = new TransportServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_server", server.url()).commit();
    }

    /** Starts MainActivity and runs it until the routes and the first vehicles are in. */
    static ActivityController<MainActivity> start() {
        holdBackground();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Released only after setup, so the downloads start once create, start and resume are
        // done.
        releaseBackground();
        runUntilRefreshed(controller.get(), Collections.<Marker>emptyList());
        return controller;
    }

    /**
     * Holds back the AsyncTasks started from now on. A device's network answers only after the
     * activity's window is shown, while the server replacement may answer before.
     */
    static void holdBackground() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    static void releaseBackground() {
        // The executor is restored before the held tasks go to the pool in the order they were
        // held, so any task they start runs at once.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        held.clear();
    }

    /**
     * Runs the main looper until the vehicle refresh under way has posted the next one and the
     * renderer has replaced the previous markers with one for each vehicle.
     */
    static void runUntilRefreshed(MainActivity activity, Collection<Marker> previous) {
        // All three must hold: the next refresh is posted, there is one marker per vehicle item,
        // and no marker is one of previous, so old markers left in place do not count as done.
        runUntil(() -> activity.handler.hasCallbacks(activity.updateRunnable)
                && markers(activity).size() == activity.vehicleItems.size()
                && Collections.disjoint(markers(activity), previous));
    }

    /** Lets the update interval pass and runs the refresh that it starts. */
    static void refresh(MainActivity activity) {
        Collection<Marker> previous = markers(activity);
        // Advances the paused looper's clock by one interval, which runs the posted
        // updateRunnable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.updateIntervalMs));
        runUntilRefreshed(activity, previous);
    }

    /** The route names in a drawer list, none before the list is filled. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((Route) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static Collection<Marker> markers(MainActivity activity) {
        // A copy, so a later refresh does not change what a caller holds for comparison.
        return new ArrayList<Marker>(activity.clusterManager.getMarkerCollection().getMarkers());
    }

    /** True when no AsyncTask, the app's or the cluster manager's, is working in the background. */
    static boolean backgroundIdle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }

    /** Runs the main looper until done holds, waiting for the background threads in between. */
    static void runUntil(BooleanSupplier done) {
        // A wall-clock limit, since the paused looper's clock does not move while idling.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Lets the pool threads finish their downloads, whose results are posted to the main
            // looper for the next idle.
            Thread.yield();
        }
        // Drains anything posted after the last idle, so callers see a settled looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
