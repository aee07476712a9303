/*
 * Runs once the map reports that it has loaded. It re-applies the starting camera position and
 * zoom 12 that setupMap already set, reaching the map through the held activity.
 */
package com.ralbevo.bus3012;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

/**
 * MapLoadedListener performs necessary jobs after the map is loaded.
 */
class MapLoadedListener implements GoogleMap.OnMapLoadedCallback
{

	final MainActivity activity;
	final CameraUpdate cameraUpdate;

	MapLoadedListener(MainActivity mainActivity, CameraUpdate cameraUpdateToSet)
	{
		activity = mainActivity;
		cameraUpdate = cameraUpdateToSet;
	}

	@Override
	public void onMapLoaded()
	{

		activity.map.moveCamera(cameraUpdate);

		activity.map.animateCamera(CameraUpdateFactory.zoomTo(12), 1, null);
	}

}
