/*
 * Stand-in for Google's map fragment, which needs Google's map service and renderer. Its view is
 * an empty view, and getMap hands out one plain GoogleMap model.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public GoogleMap getMap() {
        // Made on the first call, whereas Google's getMap gives null until its map is ready.
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
