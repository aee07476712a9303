/*
 * Stand-in for Google's map projection: the stand-in map shows the whole world.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    public VisibleRegion getVisibleRegion() {
        // Fixed whatever the camera does; Google's region follows the camera's target and zoom.
        return new VisibleRegion(new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 180)));
    }
}
