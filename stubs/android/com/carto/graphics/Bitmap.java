// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.graphics;

/** Holds the Android bitmap it was made from (BitmapUtils.createBitmapFromAndroidBitmap). */
public class Bitmap {
    private final android.graphics.Bitmap androidBitmap;

    public Bitmap(android.graphics.Bitmap androidBitmap) {
        this.androidBitmap = androidBitmap;
    }

    public android.graphics.Bitmap getAndroidBitmap() {
        return androidBitmap;
    }
}
