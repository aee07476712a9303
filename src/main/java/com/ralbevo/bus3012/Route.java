package com.ralbevo.bus3012;

/**
 * Pairs a route name with its id; Gson reads lists of these through RouteListTypeToken.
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
