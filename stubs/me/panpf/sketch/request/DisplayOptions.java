// Stand-in for the Sketch image library's me.panpf.sketch.request.DisplayOptions (me.panpf:sketch
// is not served on Maven Central): how a SketchImageView decodes and shows its image.
package me.panpf.sketch.request;

import me.panpf.sketch.display.ImageDisplayer;

public class DisplayOptions {
    int maxWidth;
    int maxHeight;
    int resizeWidth;
    int resizeHeight;
    boolean lowQualityImage;
    boolean inPreferQualityOverSpeed;
    boolean decodeGifImage;
    boolean cacheInMemoryDisabled;
    ImageDisplayer displayer;

    /** Decodes no larger than this (the bitmap is subsampled down to fit). */
    public DisplayOptions setMaxSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        return this;
    }

    /** Scales the decoded bitmap to exactly this size. */
    public DisplayOptions setResize(int width, int height) {
        this.resizeWidth = width;
        this.resizeHeight = height;
        return this;
    }

    /** Decodes with RGB_565 instead of ARGB_8888. */
    public DisplayOptions setLowQualityImage(boolean lowQualityImage) {
        this.lowQualityImage = lowQualityImage;
        return this;
    }

    public DisplayOptions setInPreferQualityOverSpeed(boolean inPreferQualityOverSpeed) {
        this.inPreferQualityOverSpeed = inPreferQualityOverSpeed;
        return this;
    }

    /** Allows GIF files to be decoded; the stand-in shows a GIF's first frame. */
    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

    /** When set, decoded bitmaps are neither taken from nor put into the memory cache. */
    public DisplayOptions setCacheInMemoryDisabled(boolean cacheInMemoryDisabled) {
        this.cacheInMemoryDisabled = cacheInMemoryDisabled;
        return this;
    }

    /** How the image appears once decoded (e.g. FadeInImageDisplayer). */
    public DisplayOptions setDisplayer(ImageDisplayer displayer) {
        this.displayer = displayer;
        return this;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getResizeWidth() {
        return resizeWidth;
    }

    public int getResizeHeight() {
        return resizeHeight;
    }

    public boolean isLowQualityImage() {
        return lowQualityImage;
    }

    public boolean isInPreferQualityOverSpeed() {
        return inPreferQualityOverSpeed;
    }

    public boolean isCacheInMemoryDisabled() {
        return cacheInMemoryDisabled;
    }

    public ImageDisplayer getDisplayer() {
        return displayer;
    }
}
