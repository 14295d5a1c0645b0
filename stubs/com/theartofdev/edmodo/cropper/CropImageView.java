// Stand-in for Android Image Cropper's com.theartofdev.edmodo.cropper.CropImageView
// (com.theartofdev.edmodo:android-image-cropper is not served on Maven Central): shows an image
// with a crop window over it that the user drags (edges, corners, or the whole window), and
// returns the part of the image inside the window. Rotation and flips apply to the image itself;
// they reset the crop window to the whole image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    private static final String TAG = "CropImageView";
    private static final int MIN_CROP_SIZE = 40;

    private Bitmap sourceBitmap;
    private Bitmap shownBitmap;
    private int rotatedDegrees;
    private boolean flipHorizontally;
    private boolean flipVertically;
    /** The crop window in pixels of the shown (rotated and flipped) bitmap. */
    private final Rect cropRect = new Rect();

    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private int dragMode;
    private float lastX;
    private float lastY;

    private static final int DRAG_LEFT = 1;
    private static final int DRAG_TOP = 2;
    private static final int DRAG_RIGHT = 4;
    private static final int DRAG_BOTTOM = 8;
    private static final int DRAG_MOVE = 16;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The result of an asynchronous crop (the app crops synchronously with getCroppedImage). */
    public static class CropResult {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        rotatedDegrees = 0;
        flipHorizontally = false;
        flipVertically = false;
        updateShownBitmap();
    }

    /** Loads the image at the given address off the main thread, then shows it. */
    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.w(TAG, "cannot load " + uri, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    /** Sets the crop window in image pixels; an empty rectangle selects the whole image. */
    public void setCropRect(Rect rect) {
        if (shownBitmap == null) {
            return;
        }
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            cropRect.set(0, 0, shownBitmap.getWidth(), shownBitmap.getHeight());
        } else {
            cropRect.set(rect);
            if (!cropRect.intersect(0, 0, shownBitmap.getWidth(), shownBitmap.getHeight())) {
                cropRect.set(0, 0, shownBitmap.getWidth(), shownBitmap.getHeight());
            }
        }
        invalidate();
    }

    public void setRotatedDegrees(int degrees) {
        rotatedDegrees = ((degrees % 360) + 360) % 360;
        updateShownBitmap();
    }

    public void flipImageHorizontally() {
        flipHorizontally = !flipHorizontally;
        updateShownBitmap();
    }

    public void flipImageVertically() {
        flipVertically = !flipVertically;
        updateShownBitmap();
    }

    /** The part of the (rotated, flipped) image inside the crop window, or null without an image. */
    public Bitmap getCroppedImage() {
        if (shownBitmap == null || cropRect.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(shownBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    private void updateShownBitmap() {
        if (sourceBitmap == null) {
            shownBitmap = null;
            super.setImageBitmap(null);
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatedDegrees);
        matrix.postScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
        shownBitmap = matrix.isIdentity() ? sourceBitmap
                : Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        cropRect.set(0, 0, shownBitmap.getWidth(), shownBitmap.getHeight());
        super.setImageBitmap(shownBitmap);
    }

    /** The crop window in view coordinates. */
    private RectF cropRectOnView() {
        RectF r = new RectF(cropRect);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shownBitmap == null) {
            return;
        }
        RectF r = cropRectOnView();
        canvas.drawRect(0, 0, getWidth(), r.top, shadePaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, shadePaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shadePaint);
        canvas.drawRect(r, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shownBitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF r = cropRectOnView();
                float touch = 24 * getResources().getDisplayMetrics().density;
                float x = event.getX();
                float y = event.getY();
                dragMode = 0;
                if (Math.abs(x - r.left) < touch) dragMode |= DRAG_LEFT;
                if (Math.abs(x - r.right) < touch) dragMode |= DRAG_RIGHT;
                if (Math.abs(y - r.top) < touch) dragMode |= DRAG_TOP;
                if (Math.abs(y - r.bottom) < touch) dragMode |= DRAG_BOTTOM;
                if (dragMode == 0 && r.contains(x, y)) dragMode = DRAG_MOVE;
                lastX = x;
                lastY = y;
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                float[] delta = {event.getX() - lastX, event.getY() - lastY};
                lastX = event.getX();
                lastY = event.getY();
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                inverse.mapVectors(delta);
                dragCropWindow(Math.round(delta[0]), Math.round(delta[1]));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void dragCropWindow(int dx, int dy) {
        int w = shownBitmap.getWidth();
        int h = shownBitmap.getHeight();
        int min = Math.min(MIN_CROP_SIZE, Math.min(w, h));
        if (dragMode == DRAG_MOVE) {
            dx = Math.max(-cropRect.left, Math.min(w - cropRect.right, dx));
            dy = Math.max(-cropRect.top, Math.min(h - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            return;
        }
        if ((dragMode & DRAG_LEFT) != 0) cropRect.left = Math.max(0, Math.min(cropRect.right - min, cropRect.left + dx));
        if ((dragMode & DRAG_RIGHT) != 0) cropRect.right = Math.min(w, Math.max(cropRect.left + min, cropRect.right + dx));
        if ((dragMode & DRAG_TOP) != 0) cropRect.top = Math.max(0, Math.min(cropRect.bottom - min, cropRect.top + dy));
        if ((dragMode & DRAG_BOTTOM) != 0) cropRect.bottom = Math.min(h, Math.max(cropRect.top + min, cropRect.bottom + dy));
    }
}
