package request;

import android.widget.ImageView;

/**
 * The size a processed bitmap should have, how the image is fitted into it, and whether that
 * size must be met exactly or only as an aspect ratio no bigger than the image.
 */
public class ResizeSpec {

    public enum MatchMode {
        /** The result has the same aspect ratio as the spec but is never bigger than the image. */
        ASPECT_RATIO_SAME,
        /** The result has exactly the spec's width and height. */
        EXACTLY_SAME
    }

    private final int width;
    private final int height;
    private final ImageView.ScaleType scaleType;
    private final MatchMode mode;

    public ResizeSpec(int width, int height, ImageView.ScaleType scaleType, MatchMode mode) {
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
        this.mode = mode;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public MatchMode getMode() {
        return mode;
    }
}
