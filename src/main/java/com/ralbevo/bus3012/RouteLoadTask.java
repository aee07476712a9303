/*
 * Loads the city's route numbers from the server off the main thread and groups them by vehicle
 * type for the drawer. The constructor runs on the caller's thread; it marks routes ready and
 * shows the drawer's loading animation. doInBackground fetches and parses a JSON array into three
 * duplicate-free lists and sets success only if nothing threw. On the main thread, showResult
 * fills the drawer lists, or on failure clears routesReady and shows a toast. In both cases it
 * then hides the loading animation, restores saved routes and posts the first vehicle update.
 */
package com.ralbevo.bus3012;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class RouteLoadTask extends AsyncTask<Void, Void, Void>
{
	final MainActivity activity;
	final Context context;
	String response;
	/**
	 * Stays false unless parsing completes; any exception in doInBackground leaves it false.
	 */
	boolean success = false;
	ArrayList<Route> busRoutes = new ArrayList<Route>();
	ArrayList<Route> tramRoutes = new ArrayList<Route>();
	ArrayList<Route> mtaxiRoutes = new ArrayList<Route>();



	public RouteLoadTask(MainActivity mainActivity, Context context)
	{
		activity = mainActivity;
		this.context = context;
		// Set before the load runs; showResult sets it false on failure so the next onStart
		// retries.
		activity.routesReady = true;

		activity.navigationDrawer.showLoading();
	}

	private void addRoutes(ArrayList<Route> routeList, String[] vnames, int type)
	{
		for (String route : vnames)
		{
			routeList.add(new Route(route, type));
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			if (NetworkUtils.isNetworkAvailable(context))
			{
				
				// A random number ends the query so that each request URL differs.
				String targetUrl = NetworkUtils.getServerUrl(context) + "/php/getRoutes.php?city=ulanude&info=01234&_=" + new Random().nextDouble();
				response = NetworkUtils.fetchPage(targetUrl);
				if (!targetUrl.equals(""))
				{
					ArrayList<String> busNumList = new ArrayList<String>();
					ArrayList<String> tramNumList = new ArrayList<String>();
					ArrayList<String> mtaxiNumList = new ArrayList<String>();
					// A body that is not a JSON array makes the cast or array.size() throw, and
					// the catch below turns that into a failed load.
					JSONArray array = (JSONArray) JSONValue.parse(response);
					
					for (int i = 0; i < array.size(); i++)
					{
						JSONObject object = (JSONObject)array.get(i);
						Object rNameObject = object.get("num");
						Object typeObject = object.get("type");

						// Entries missing num or type, or whose type matches none of the three
						// prefixes MainActivity also uses, are skipped. The contains checks keep
						// each number once per type.
						if (rNameObject != null && typeObject != null)
						{
							Log.e("busapp", "GetRouteTask " + typeObject.toString() + ":" + rNameObject.toString());
							if (typeObject.toString().equals("\u0422\u0440"))
							{
								if (!tramNumList.contains(rNameObject.toString()))
									tramNumList.add(rNameObject.toString());
							}
							else if (typeObject.toString().equals("\u041c"))
							{
								if (!mtaxiNumList.contains(rNameObject.toString()))
									mtaxiNumList.add(rNameObject.toString());
							}
							else if (typeObject.toString().equals("\u0410"))
							{
								if (!busNumList.contains(rNameObject.toString()))
									busNumList.add(rNameObject.toString());
							}
						}
					}
					// Type codes 0, 1 and 2 match the route types used by the drawer and
					// MainActivity.
					addRoutes(busRoutes, busNumList.toArray(new String[busNumList.size()]), 0);

					addRoutes(tramRoutes, tramNumList.toArray(new String[tramNumList.size()]), 1);
					
					addRoutes(mtaxiRoutes, mtaxiNumList.toArray(new String[mtaxiNumList.size()]), 2);

					success = true;
				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("busapp", "[EX] GetRouteTask " + e.toString());

		}

		return null;
	}

	protected void showResult(Void result)
	{
		super.onPostExecute(result);

		if (success)
		{
			activity.navigationDrawer.showRoutes(busRoutes,1);
			activity.navigationDrawer.showRoutes(tramRoutes,2);
			activity.navigationDrawer.showRoutes(mtaxiRoutes,3);

		}
		else
		{
			activity.routesReady = false;
			Toast.makeText(context, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
		}
		activity.navigationDrawer.hideLoading();

		// Runs after a failed load as well.
		activity.restoreRoutes();

		// Posted behind the checks that restoreRoutes posts, so the first update sees the restored
		// routes.
		activity.handler.post(activity.updateRunnable);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		showResult(result);
	}
}
