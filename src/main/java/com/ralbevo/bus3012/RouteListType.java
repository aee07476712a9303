/*
 * Gson type token for ArrayList<Route>, which restoreRoutes passes to fromJson to read the saved
 * routes.
 */
package com.ralbevo.bus3012;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class RouteListType extends TypeToken<ArrayList<Route>>{
final MainActivity activity;

RouteListType(MainActivity mainActivity) {
	activity = mainActivity;
}
}
