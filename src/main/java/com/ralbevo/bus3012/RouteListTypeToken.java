/*
 * Captures the generic type ArrayList<Route> at runtime, so Gson can write and read a whole route
 * list.
 */
package com.ralbevo.bus3012;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class RouteListTypeToken extends TypeToken<ArrayList<Route>> {
    final NavigationDrawerFragment fragment;

    RouteListTypeToken(NavigationDrawerFragment navigationDrawerFragment) {
        super();
        fragment = navigationDrawerFragment;
    }
}
