// Stand-in for the Sketch image library's me.panpf.sketch.zoom.ImageZoomer: zooms the image of a
// SketchImageView (pinch with two fingers while zoom is enabled, or zoom(...) from code).
// Scale 1 shows the whole image as the view fits it.
package me.panpf.sketch.zoom;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageZoomer {
    private static final float FULL_ZOOM_SCALE = 1f;
    private static final float MAX_ZOOM_SCALE = 4f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private float zoomScale = FULL_ZOOM_SCALE;

    public ImageZoomer(ImageView imageView) {
        this.imageView = imageView;
        this.scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoom(zoomScale * detector.getScaleFactor(), false);
                        return true;
                    }
                });
    }

    /** The scale at which the whole image is visible. */
    public float getFullZoomScale() {
        return FULL_ZOOM_SCALE;
    }

    public boolean zoom(float scale, boolean animate) {
        zoomScale = Math.max(FULL_ZOOM_SCALE, Math.min(MAX_ZOOM_SCALE, scale));
        if (animate) {
            imageView.animate().scaleX(zoomScale).scaleY(zoomScale).start();
        } else {
            imageView.setScaleX(zoomScale);
            imageView.setScaleY(zoomScale);
        }
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return scaleDetector.isInProgress() || event.getPointerCount() > 1;
    }
}
