package com.ralbevo.bus3012;

/**
 * Pairs a route name with its type (0 bus, 1 tram, 2 minibus), held in routeId. Gson writes
 * lists of these through RouteListTypeToken and reads them back through RouteListType.
 */
public class Route {

    String routeName;
    int routeId;

    Route(String name, int id) {
        this.routeName = name;
        this.routeId = id;
    }

    String getName() {
        return routeName;
    }

    int getType() {
        return routeId;
    }

}
