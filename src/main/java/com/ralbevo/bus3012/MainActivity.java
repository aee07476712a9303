/*
 * Shows vehicles on a map and lets the drawer filter them by route. onCreate wires up the
 * NavigationDrawerFragment. Each onStart runs refreshData, which on the first successful run gets
 * the map, sets up clustering and starts a RouteLoadTask. That task fills the drawer, restores
 * saved routes and posts updateRunnable, which starts a VehicleMarkersTask. onStop removes queued
 * updates and cancels a running task. Drawer clicks arrive in onRouteChanged, which keeps
 * selectedRoutes and sets each marker's visibility by the first word of its title.
 */
package com.ralbevo.bus3012;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements OnRouteActionListener
{
	/**
	 * Null until the map fragment returns a map; while it stays null, each onStart tries getMap
	 * again.
	 */
	GoogleMap map;
	ClusterManager<Vehicle> clusterManager;
	private VehicleMarkersTask vehicleTask;
	NavigationDrawerFragment navigationDrawer;
	final ArrayList<Vehicle> vehicleItems = new ArrayList<Vehicle>();
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Prefixed route names, such as the bus prefix followed by the route number. Actions 0 and 1
	 * add them without duplicates, 4 removes one, and 2 and 3 empty the list.
	 */
	final ArrayList<String> selectedRoutes = new ArrayList<String>();
	
	/**
	 * Replaced on every refreshData by the pref_interval preference, in seconds, times 1000.
	 */
	int updateIntervalMs = 20000;
	/**
	 * Set true when a RouteLoadTask is created and false when one fails, which makes the next
	 * onStart load routes again.
	 */
	boolean routesReady = true;
	boolean autoCenter = true;


	/**
	 * Created with the activity on the main thread, so posted runnables run there; RouteLoadTask
	 * posts updateRunnable here and onStop removes it.
	 */
	final Handler handler = new Handler();
	final Runnable updateRunnable = new VehicleUpdateRunnable(this);


	/**
	 * Runs on every onStart. The map is built once; later starts retry the route load if the
	 * previous one failed, or else resume the vehicle updates that onStop stopped.
	 */
	private void refreshData(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		// The preference holds seconds as a string: "25" gives 25000 ms. A value that is not an
		// integer makes parseInt throw NumberFormatException.
		updateIntervalMs = 1000 * Integer.parseInt(preferences.getString("pref_interval", "25"));

		
		if (map == null){
			// getMap can return null, which leaves map null so the next onStart tries again.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (map != null)
				setupMap();

		}else{
			if (clusterManager != null)
			{
				// vehicleTask is non-null only after an update has started once. Before that, the
				// first update comes from the route load task, so nothing starts here.
				if (!routesReady)
					new RouteLoadTask(this,this.getApplicationContext()).execute();
				else if (vehicleTask != null)
					startVehicleUpdate();
			}
		}
	}

	private void setupMap(){
		LatLng ulanUde = new LatLng(51.830544, 107.6411407);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(ulanUde);


		map.moveCamera(cameraUpdate);

		// Zoom 12 is animated over 1 ms. MapLoadedListener repeats both camera steps once the map
		// has loaded.
		map.animateCamera(CameraUpdateFactory.zoomTo(12), 1, null);


		map.getUiSettings().setRotateGesturesEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);


		// The cluster manager receives the camera, marker click and info window events. The map
		// holds one listener of each kind, so registering another listener would replace it.
		clusterManager = new ClusterManager<Vehicle>(this.getApplicationContext(), map);
		clusterManager.setRenderer(new VehicleClusterRenderer(this.getApplicationContext(), map, clusterManager));

		map.setOnCameraChangeListener(clusterManager);
		map.setOnMarkerClickListener(clusterManager);
		map.setOnInfoWindowClickListener(clusterManager);

		map.setMyLocationEnabled(true);

		
		// Started after clusterManager exists. Its constructor calls navigationDrawer.showLoading,
		// so onCreate must already have set navigationDrawer.
		new RouteLoadTask(this,this.getApplicationContext()).execute();

		
		// After map is loaded.
		map.setOnMapLoadedCallback(new MapLoadedListener(this,cameraUpdate));

	}

	

	/**
	 * Each call makes a new task object, since an AsyncTask runs only once; vehicleTask keeps the
	 * latest so onStop can cancel it.
	 */
	final void startVehicleUpdate(){
		vehicleTask = new VehicleMarkersTask(this,this.getApplicationContext());
		vehicleTask.execute();
	}




	
	/**
	 * Re-checks the routes that saveSelectedRoutes stored under "lastroutes". An empty string
	 * means nothing to restore. routeId is passed to checkRoute as the list type.
	 */
	final void restoreRoutes(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		String savedRoutes = preferences.getString("lastroutes", "");

		if (!savedRoutes.equals(""))
		{
			Gson gson = new Gson();
			// A malformed saved string makes fromJson throw.
			ArrayList<Route> lastRoutes = gson.fromJson(savedRoutes, new RouteListType(this).getType());


			for (Route route:lastRoutes)
			{
				navigationDrawer.checkRoute(route.routeName,route.routeId);
			}
		}
	}

	@Override
	public void onRouteChanged(String routeName, int type, int action) {
		Log.e("busapp", "onNavigationDrawerItemSelected " + routeName);

		// Types other than 0, 1 and 2 leave the prefix empty, so the bare name is matched.
		String prefix = "";
		if(type == 0){ // Bus
			prefix += "\u0410";
		}
		else if(type == 1){ // Tram
			prefix += "\u0422\u0440";
		}
		else if(type == 2){ // Mtaxi
			prefix += "\u041c";
		}

		// A marker matches only when the first space-separated word of its title equals vname.
		String vname = prefix + routeName;

		if(action == 0 || action == 1){ // remember the route
			boolean routeInList = false;
			for (String route : selectedRoutes) {
				if (route.equals(vname)) {
					routeInList = true;
				}
			}
			if (!routeInList) {
				selectedRoutes.add(vname);
			}
		}
		// Only hides markers that do not match; matching markers keep their current visibility.
		if(action == 0){ // show only
			for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
		 		String[] infos = marker.getTitle().split(" ");
		 		if(infos.length >0)
		 			if(!vname.equals(infos[0])){
				 		marker.setVisible(false);
				 	}
			}
		}
		if(action ==1){ // show also
			for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
		 		String[] infos = marker.getTitle().split(" ");
		 		if(infos.length >0)
		 			if(vname.equals(infos[0])){
				 		marker.setVisible(true);
				 	}
			}
		}

		if(action ==2){ // show all
			selectedRoutes.clear();
			for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
				marker.setVisible(true);

			}
			
		}
		if(action ==3){ // hide all
			selectedRoutes.clear();
			for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
				marker.setVisible(false);
			}
		}
		// Removing the last selected route sets the drawer's static noRoutesSelected flag.
		if(action ==4){ // hide also
			selectedRoutes.remove(vname);
			if(selectedRoutes.size() == 0)
				NavigationDrawerFragment.noRoutesSelected = true;
			for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
		 		String[] infos = marker.getTitle().split(" ");
		 		if(infos.length >0)
		 			if(vname.equals(infos[0])){
				 		marker.setVisible(false);
				 	}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("busapp", "MainActivity States: onCreate()");

		setContentView(R.layout.activity_main);
		setTitle(R.string.title_activity_main);

		// The drawer is a framework fragment, found through getFragmentManager rather than the
		// support manager used for the map.
		navigationDrawer = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);
		navigationDrawer.setUp( R.id.navigation_drawer,(DrawerLayout)findViewById(R.id.drawer_layout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = true;
		// The fragment's onCreateOptionsMenu inflates the same menu only while the drawer is open,
		// so only one of the two adds it.
		if (!navigationDrawer.isDrawerOpen())
		{
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			result = true;
		}else{
			result =  super.onCreateOptionsMenu(menu);
		}
		
		return result;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			// Returning true keeps the item from reaching the fragment's handler, which would open
			// settings as well.
			startActivity(intent);
			result = true;
		}
		else
		{
			result =  super.onOptionsItemSelected(item);
		}

		return result;
	}



	@Override
	protected void onPause() {
		super.onPause();
		Log.e("busapp", "MainActivity States: onPause()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("busapp", "MainActivity States: onResume()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("busapp", "MainActivity States: onStart()");
		refreshData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("busapp", "MainActivity States: onStop()");
		// Drops a queued update first, so no new task starts after the stop. cancel(false) lets a
		// running task finish its background work, but AsyncTask then calls onCancelled instead of
		// onPostExecute.
		handler.removeCallbacks(updateRunnable);
		if (vehicleTask != null)
		{
			if (vehicleTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				vehicleTask.cancel(false);
			}
		}
	}

}
