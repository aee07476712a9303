/*
 * Fetches current vehicle positions from the server and rebuilds MainActivity's vehicle list and
 * cluster items from the JSON reply. On the UI thread it then redraws the markers or shows an
 * error, and reschedules itself. doInBackground delegates to loadMarkers, and onPostExecute to
 * showResult. The task shares the activity's vehicleItems, clusterManager, selectedRoutes,
 * autoCenter, handler and updateRunnable, and reads NavigationDrawerFragment's static filter
 * flags. A run that is not cancelled posts updateRunnable again after updateIntervalMs, whether or
 * not loading succeeded.
 */
package com.ralbevo.bus3012;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class VehicleMarkersTask extends AsyncTask<Void, Void, Void> {

    final Context context;
    final MainActivity activity;
    String json;
    /**
     * Set only after the cluster manager has received the new list. showResult uses it to choose
     * between a redraw and the error toast.
     */
    boolean loaded = false;


    public VehicleMarkersTask(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // Each new task turns auto-centering on, and showResult turns it off again if the load
        // fails.
        activity.autoCenter = true;
    }



    protected Void loadMarkers(Void... v) {


        // The catch covers URLEncoder.encode, whose UnsupportedEncodingException is an
        // IOException. fetchPage itself returns an empty string instead of throwing.
        try {

            // Without a network nothing is fetched, so loaded stays false and showResult shows the
            // error toast but still schedules the next run.
            if (NetworkUtils.isNetworkAvailable(context)) {

                String urlPrefix = NetworkUtils.getServerUrl(context) + "/php/getVehiclesMarkers.php?rids=";
                // Encoding turns the commas into %2C, while the digits and hyphens pass through
                // unchanged.
                String urlRoutes = URLEncoder.encode("1-1,3-0,4-0,8-1,34-0,35-0,115-0,116-0,41-0,42-0,86-0,87-0,10-1,9-1,11-1,12-1,49-0,50-0,104-0,105-0,139-0,140-0,30-0,31-0,55-0,56-0,7-0,8-0,59-0,58-0,60-0,61-0,24-0,25-0,62-0,63-0,64-0,65-0,66-0,67-0,68-0,69-0,70-0,73-0,43-0,44-0,1-0,2-0,71-0,72-0,74-0,75-0,5-0,6-0,76-0,77-0,45-0,46-0,78-0,79-0,80-0,81-0,47-0,48-0,82-0,83-0,84-0,85-0,88-0,89-0,90-0,91-0,26-0,27-0,92-0,93-0,51-0,52-0,94-0,95-0,96-0,97-0,98-0,99-0,100-0,101-0,102-0,103-0,106-0,107-0,108-0,109-0,110-0,111-0,112-0,28-0,29-0,141-0,142-0,53-0,54-0,36-0,37-0,32-0,33-0,113-0,114-0", "UTF-8");


                String urlArgs = "&lat0=0&lng0=0&lat1=90&lng1=180&curk=0&city=ulanude&info=0123&_=";
                // The random value ends the "_" parameter, so each request URL differs and a cache
                // cannot answer with an earlier response.
                String url = urlPrefix + urlRoutes + urlArgs + new Random().nextDouble();

                json = NetworkUtils.fetchPage(url);

                // An empty body from a failed or timed-out fetch skips parsing, and the previous
                // vehicles stay.
                if (!json.equals("")) {

                    Log.e("natj", "END " + json.length());

                    // Checked before the clear, so a task cancelled by now, or a body that is not
                    // a JSON object (such as an error page), keeps the previous list.
                    Object parsed = JSONValue.parse(json);
                    if (!isCancelled() && parsed instanceof JSONObject) {

                        activity.vehicleItems.clear(); //очистить предыдущие машинки

                        JSONObject jsonResponse = (JSONObject) parsed;
                        // With no "anims" key the list stays empty, and the cluster manager is
                        // still replaced with it below, which removes every marker.
                        if (jsonResponse.get("anims")!=null) {

                            JSONArray jsonArray = (JSONArray) jsonResponse.get("anims");

                            for (int j = 0; j < jsonArray.size(); j++) {

                                // A cancel mid-loop returns with vehicleItems partly refilled, the
                                // cluster manager untouched and loaded still false.
                                if (isCancelled()) {
                                    return null;
                                }

                                Object id = ((JSONObject) jsonArray.get(j)).get("id");
                                Object gosNum = ((JSONObject) jsonArray.get(j)).get("gos_num");
                                Object lon = ((JSONObject) jsonArray.get(j)).get("lon");
                                Object lat = ((JSONObject) jsonArray.get(j)).get("lat");
                                Object dir = ((JSONObject) jsonArray.get(j)).get("dir");
                                Object num = ((JSONObject) jsonArray.get(j)).get("rnum");
                                Object type = ((JSONObject) jsonArray.get(j)).get("rtype");

                                // An entry missing any of the seven fields is skipped, not added
                                // with defaults.
                                if (id != null && gosNum != null && lon != null && lat != null && dir != null && num != null && type != null) {

                                    // Each value is converted through its string form. lon is
                                    // passed before lat, matching the constructor.
                                    Vehicle vehicleMarker = new Vehicle(Integer.parseInt(id.toString()), gosNum.toString(), Integer.parseInt(lon.toString()), Integer.parseInt(lat.toString()), Integer.parseInt(dir.toString()), num.toString(), type.toString());


                                    // The key is type followed by number, for example type "X" and
                                    // number "7" give "X7", and it is compared with the entries of
                                    // selectedRoutes.
                                    String routeName = type.toString() + num.toString();

                                    // A vehicle whose key is in selectedRoutes stays visible.
                                    // Otherwise the first non-matching entry hides it. An empty
                                    // selectedRoutes runs no iteration, so the vehicle stays
                                    // visible.
                                    if (!NavigationDrawerFragment.showAllRoutes) {
                                        for (String visible : activity.selectedRoutes) {
                                            if (visible.equals(routeName)) {
                                                vehicleMarker.setVisible(true);
                                            } else {
                                                // проверить включен или нет этот маршрут
                                                boolean selectedRoutesContainsRouteName = false;
                                                for (String selectedRoute : activity.selectedRoutes) {
                                                    if (selectedRoute.equals(routeName)) {
                                                        selectedRoutesContainsRouteName = true;
                                                    }
                                                }
                                                if (!selectedRoutesContainsRouteName) {
                                                    vehicleMarker.setVisible(false);
                                                }
                                            }
                                        }
                                    }

                                    // This check runs after the route filter, so it hides every
                                    // vehicle even when show-all is set.
                                    if (NavigationDrawerFragment.noRoutesSelected)
                                        vehicleMarker.setVisible(false);

                                    //добавить маркер в список
                                    activity.vehicleItems.add(vehicleMarker);

                                }

                            }
                        }

                        for (String vi : activity.selectedRoutes) {
                            Log.e("natj", "visibleMarkers " + vi);
                        }


                        // This only hands the new items to the manager. Markers are redrawn when
                        // showResult calls cluster() on the UI thread.
                        activity.clusterManager.clearItems();
                        activity.clusterManager.addItems(activity.vehicleItems);

                        loaded = true;
                    }


                }


            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }


        return null;
    }



    protected void showResult(Void result) {

        super.onPostExecute(result);

        // A cancelled task neither redraws nor schedules another update.
        if (!isCancelled()) {

            if (loaded) {
                // Re-runs clustering and rendering, which builds each marker through
                // VehicleClusterRenderer.
                activity.clusterManager.cluster();

            } else {
                activity.autoCenter = false;
                Toast.makeText(context, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }

            // The next update is posted on both the success and the failure path, so polling
            // continues after a connection error.
            activity.handler.postDelayed(activity.updateRunnable, activity.updateIntervalMs);

        }

    }


    @Override
    protected Void doInBackground(Void... params) {
        // Runs on AsyncTask's worker thread, so the blocking fetch stays off the main thread.
        return loadMarkers(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground, which is why the UI work lives in
        // showResult.
        showResult(result);
    }



}
