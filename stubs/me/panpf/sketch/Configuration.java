// Stand-in for the Sketch image library's me.panpf.sketch.Configuration: the resize calculator
// (the app's calc.ResizeMath) and the bitmap pool image processors draw into.
package me.panpf.sketch;

import calc.ResizeMath;
import me.panpf.sketch.cache.BitmapPool;

public class Configuration {
    private final ResizeMath resizeCalculator = new ResizeMath();
    private final BitmapPool bitmapPool = new BitmapPool();

    public ResizeMath getResizeCalculator() {
        return resizeCalculator;
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }
}
