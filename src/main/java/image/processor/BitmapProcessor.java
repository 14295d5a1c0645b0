/*
 * Declares a keyed bitmap transform: given Sketch, a bitmap, an optional resize spec and a quality
 * flag, it returns a bitmap.
 */
package image.processor;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import key.Keyed;

import me.panpf.sketch.Sketch;

import request.ResizeSpec;

public interface BitmapProcessor extends Keyed {
    Bitmap process(@NonNull Sketch sketch, @NonNull Bitmap bitmap, @Nullable ResizeSpec resize, boolean lowQualityImage);
}
