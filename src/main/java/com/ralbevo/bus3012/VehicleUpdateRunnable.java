/*
 * Each run on MainActivity's handler starts a fresh vehicle marker task through
 * startVehicleUpdate.
 */
package com.ralbevo.bus3012;

import android.util.Log;

/**
 * VehicleUpdateRunnable updates vehicle markers.
 */
class VehicleUpdateRunnable implements Runnable
{
	final MainActivity activity;

	VehicleUpdateRunnable(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public void run()
	{
		Log.e("busapp", "UpdateVehicles.");
		activity.startVehicleUpdate();
	}
}
