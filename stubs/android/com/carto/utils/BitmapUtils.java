// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.utils;

import com.carto.graphics.Bitmap;

public class BitmapUtils {
    /**
     * Ignores the Android bitmap and returns an empty one, unlike Carto, which converts its
     * pixels.
     */
    public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap bitmap) {
        return new Bitmap();
    }
}
