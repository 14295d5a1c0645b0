/*
 * Resizes a bitmap to a requested size by asking Sketch's resize calculator for source and
 * destination rectangles and drawing into a bitmap from Sketch's pool.
 */
package image.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import calc.ResizeMath;

import me.panpf.sketch.Sketch;

import request.ResizeSpec;

public class ResizeProcessor implements BitmapProcessor {
    public ResizeProcessor() {
    }

    @Override
    public Bitmap process(@NonNull Sketch sketch, @NonNull Bitmap bitmap, @Nullable ResizeSpec resize, boolean lowQualityImage) {
        Bitmap result;
        // A recycled bitmap can't be drawn, so it is returned untouched; the input is also
        // returned when resize is null, has a zero side, or already matches both dimensions.
        if (bitmap.isRecycled()) {
            result = bitmap;
        } else if (resize != null && resize.getWidth() != 0 && resize.getHeight() != 0 && (bitmap.getWidth() != resize.getWidth() || bitmap.getHeight() != resize.getHeight())) {
            // The last argument is true only for EXACTLY_SAME mode; a null result means no resize,
            // and the input is returned.
            ResizeMath.Result resizeResult = sketch.getConfiguration().getResizeCalculator().calculator(bitmap.getWidth(), bitmap.getHeight(), resize.getWidth(), resize.getHeight(), resize.getScaleType(), resize.getMode() == ResizeSpec.MatchMode.EXACTLY_SAME);
            if (resizeResult == null) {
                result = bitmap;
            } else {
                Bitmap.Config bitmapConfig = bitmap.getConfig();
                // getConfig may return null; then lowQualityImage picks ARGB_4444 instead of
                // ARGB_8888.
                if (bitmapConfig == null) {
                    if (lowQualityImage) {
                        bitmapConfig = Bitmap.Config.ARGB_4444;
                    } else {
                        bitmapConfig = Bitmap.Config.ARGB_8888;
                    }
                }

                // The target comes from the bitmap pool rather than a fresh allocation; the source
                // is drawn into it and the caller receives the target, not the input.
                Bitmap targetBitmap = sketch.getConfiguration().getBitmapPool().getOrMake(resizeResult.width, resizeResult.height, bitmapConfig);
                Canvas canvas = new Canvas(targetBitmap);
                canvas.drawBitmap(bitmap, resizeResult.srcRect, resizeResult.destRect, null);
                result = targetBitmap;
            }
        } else {
            result = bitmap;
        }

        return result;
    }

    @Override
    public String getKey() {
        return "Resize";
    }

    @Override
    public String toString() {
        return "ResizeImageProcessor";
    }
}
