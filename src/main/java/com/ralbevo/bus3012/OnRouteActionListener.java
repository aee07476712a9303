/*
 * Callback for reporting a route change as a name, a numeric type and a list position.
 */
package com.ralbevo.bus3012;

public interface OnRouteActionListener {
    void onRouteChanged(String name, int type, int position);
}
