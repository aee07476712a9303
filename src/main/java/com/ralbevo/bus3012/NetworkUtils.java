/*
 * Static helpers shared by the screens: the server address from preferences, a blocking page
 * fetch, a connectivity test, sizing a ListView to fit every row, and setting every route checkbox
 * in a list. None of them keeps state between calls.
 */
package com.ralbevo.bus3012;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

    /**
     * The web server's address, from the "pref_server" preference. It has no entry on the
     * settings screen.
     */
    public static String getServerUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_server", "http://bus03.ru");
    }

    /**
     * Blocking GET, so it must run off the main thread. It waits up to 10 s to connect and 11 s
     * for data. The body is decoded as UTF-8. An IOException yields "", and HTTP status codes are
     * not checked. The client's connections are closed before it returns.
     */
    public static String fetchPage(String url) {

        BasicHttpParams basicHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(basicHttpParams, 11 * 1000);
        HttpClient client = new DefaultHttpClient(basicHttpParams);

        HttpGet get = new HttpGet(url);

        String responseText = "";
        try {
            HttpResponse response = client.execute(get);
            responseText = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

        } catch (IOException e) {
            Log.e("natj", "getHTML error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return responseText;

    }

    /**
     * Sizes the list to show every row at once. Each row is built fresh from the adapter, measured
     * without constraints, and the heights are summed with one divider between each pair. For
     * example, three 48 px rows with a 1 px divider give 144 + 2 = 146 px. A null adapter leaves
     * the list unchanged.
     */
    public static void setListViewHeight(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {

            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++)
            {
                View item = adapter.getView(i, null, listView);
                // Passing 0 for both specs measures the row unconstrained, so it reports its
                // natural height.
                item.measure(0, 0);
                totalHeight += item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Only the row views currently attached to the list are changed. The checked state is set on
     * the views and not stored in the adapter's data.
     */
    public static void setAllChecked(ListView parent, boolean value) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            CheckBox routeCheckBox = (CheckBox) parent.getChildAt(i).findViewById(R.id.checkBoxRoute);
            routeCheckBox.setChecked(value);
        }
    }

    /**
     * Counts the network as usable only when an active network exists and is both available and
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
    }

}
