// Stand-in for the Sketch image library's me.panpf.sketch.SketchImageView (me.panpf:sketch is not
// served on Maven Central): an ImageView that decodes and shows an image file, a content:// or
// file:// address or a drawable resource, with the options of getOptions() and optional zoom.
package me.panpf.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import me.panpf.sketch.request.DisplayOptions;
import me.panpf.sketch.zoom.ImageZoomer;

public class SketchImageView extends ImageView {
    private static final String TAG = "SketchImageView";
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final DisplayOptions options = new DisplayOptions();
    private ImageZoomer zoomer;
    private boolean zoomEnabled;
    private String displayedUri;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisplayOptions getOptions() {
        return options;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        if (!enabled && zoomer != null) {
            zoomer.zoom(zoomer.getFullZoomScale(), false);
        }
    }

    public ImageZoomer getZoomer() {
        if (zoomer == null) {
            zoomer = new ImageZoomer(this);
        }
        return zoomer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled && getZoomer().onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Shows a drawable resource. */
    public void displayResourceImage(int drawableResId) {
        displayedUri = null;
        show(getContext().getDrawable(drawableResId));
    }

    /** Shows an image given as a file path, a file:// or a content:// address; decoded off the main thread. */
    public void displayImage(final String uri) {
        displayedUri = uri;
        final String key = uri + "@" + options.getMaxWidth() + "x" + options.getMaxHeight() + "/" + options.getResizeWidth()
                + "x" + options.getResizeHeight() + (options.isLowQualityImage() ? "/565" : "");
        Bitmap cached = options.isCacheInMemoryDisabled() ? null : MEMORY_CACHE.get(key);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    return decode(uri);
                } catch (IOException e) {
                    Log.w(TAG, "cannot decode " + uri, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null || !uri.equals(displayedUri)) {
                    return;
                }
                if (!options.isCacheInMemoryDisabled()) {
                    MEMORY_CACHE.put(key, bitmap);
                }
                show(new BitmapDrawable(getResources(), bitmap));
            }
        }.execute();
    }

    private void show(Drawable drawable) {
        if (options.getDisplayer() != null) {
            options.getDisplayer().display(this, drawable);
        } else {
            setImageDrawable(drawable);
        }
    }

    private InputStream open(String uri) throws IOException {
        Uri parsed = Uri.parse(uri);
        if ("content".equals(parsed.getScheme()) || "file".equals(parsed.getScheme())) {
            return getContext().getContentResolver().openInputStream(parsed);
        }
        return new java.io.FileInputStream(uri);
    }

    private Bitmap decode(String uri) throws IOException {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        if (options.getMaxWidth() > 0 && options.getMaxHeight() > 0) {
            decodeOptions.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, decodeOptions);
            }
            int sampleSize = 1;
            while (decodeOptions.outWidth / (sampleSize * 2) >= options.getMaxWidth()
                    && decodeOptions.outHeight / (sampleSize * 2) >= options.getMaxHeight()) {
                sampleSize *= 2;
            }
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
        }
        decodeOptions.inPreferredConfig = options.isLowQualityImage() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        decodeOptions.inPreferQualityOverSpeed = options.isInPreferQualityOverSpeed();
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
        }
        if (bitmap != null && options.getResizeWidth() > 0 && options.getResizeHeight() > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, options.getResizeWidth(), options.getResizeHeight(), true);
        }
        return bitmap;
    }
}
