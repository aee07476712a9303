/*
 * Stand-in for Google's visible region of the map.
 */
package com.google.android.gms.maps.model;

/**
 * Only the bounds are kept; Google's VisibleRegion also has four corner points.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
