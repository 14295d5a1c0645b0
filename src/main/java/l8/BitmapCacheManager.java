package l8;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * One in-memory bitmap cache for the app, keyed by text, holding at most an eighth of the
 * heap; the least recently used bitmaps leave first.
 */
public class BitmapCacheManager {

    private static BitmapCacheManager instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCacheManager() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCacheManager getInstance() {
        if (instance == null) {
            instance = new BitmapCacheManager();
        }
        return instance;
    }

    public LruCache<String, Bitmap> getCache() {
        return cache;
    }
}
