/*
 * Stand-in for Google's map marker: it keeps what its options set. Nothing is drawn, so remove()
 * has nothing to take off the screen.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        // This writes into the MarkerOptions the marker was built from, so that object changes
        // too; Google's marker does not write back to its options.
        options.position = position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void remove() {
    }
}
