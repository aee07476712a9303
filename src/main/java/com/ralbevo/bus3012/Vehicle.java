/*
 * Map cluster item for one vehicle. It holds the id, registration number, route number and type,
 * heading, a position in integer microdegrees, and a visibility flag that starts true. The
 * clustering library places the vehicle through getPosition, which converts the stored integers to
 * degrees.
 */
package com.ralbevo.bus3012;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class Vehicle implements ClusterItem {

    private int id;
    private int lat;
    private int lon;
    private int dir;
    private String gosNum;
    private String routeNumber;
    private String routeType;

    private boolean visible;

    /**
     * The argument order is longitude before latitude, and VehicleMarkersTask passes them in that
     * order.
     */
    public Vehicle(int id, String gosNum, int lon, int lat, int dir, String routeNumber, String routeType) {

        this.id = id;
        this.gosNum = gosNum;
        this.lon = lon;
        this.lat = lat;
        this.dir = dir;

        this.routeNumber = routeNumber;
        this.routeType = routeType;

        this.visible = true;
    }

    // coordinates are stored as microdegrees
    public LatLng getLatLng() {
        // Casting to double before dividing keeps the fraction. For example, 12345678 becomes
        // 12.345678, where integer division would give 12.
        return new LatLng((double) lat / 1000000, (double) lon / 1000000);
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getGosNum() {
        return gosNum;
    }

    public int getDir() {
        return dir;
    }

    public String getRouteNumber() {
        return routeNumber;
    }


    public String getRouteType() {
        return routeType;
    }

    public boolean isVisible() {
        return visible;
    }


    @Override
    public LatLng getPosition() {
        return getLatLng();
    }
}
