/*
 * Keeps a route row's colour strip and checkbox in the row's tag, so recycled rows skip
 * findViewById.
 */
package com.ralbevo.bus3012;

import android.widget.CheckBox;
import android.widget.FrameLayout;

class RouteViewHolder {
    FrameLayout colorView;
    CheckBox routeCheckBox;
}
