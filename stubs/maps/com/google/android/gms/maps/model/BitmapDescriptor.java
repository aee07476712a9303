/*
 * Stand-in for Google's marker image handle: it holds the bitmap, which a real map would draw.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Google's BitmapDescriptor has no such getter.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
