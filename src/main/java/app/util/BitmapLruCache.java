/*
 * Serves as Volley's ImageLoader image cache on top of an LruCache whose maxSize is a byte budget,
 * because sizeOf charges each bitmap the bytes of its pixel rows.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Sizes the cache to three full screens at 4 bytes a pixel; for example, 1080 by 1920 gives
     * 8,294,400 bytes, and times 3 that is 24,883,200.
     */
    public static int calculateCacheSize(Context ctx) {
        final DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        final int screenBytes = displayMetrics.widthPixels * displayMetrics.heightPixels * 4;
        return screenBytes * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return getBitmapSize(key, value);
    }

    protected int getBitmapSize(String key, Bitmap value) {
        final int bitmapBytes = value.getRowBytes() * value.getHeight();
        return bitmapBytes;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
