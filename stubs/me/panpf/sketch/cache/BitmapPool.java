// Stand-in for the Sketch image library's me.panpf.sketch.cache.BitmapPool: hands out a bitmap of
// the asked size and config for an image processor to draw into (the stand-in keeps no pool).
package me.panpf.sketch.cache;

import android.graphics.Bitmap;

public class BitmapPool {
    public Bitmap getOrMake(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
