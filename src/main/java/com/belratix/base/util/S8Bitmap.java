package com.belratix.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/** Bitmaps of drawable resources, decoded unscaled and cached; the views draw them at the screen density. */
public class S8Bitmap {
    public static int targetDensity;

    private static final LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The resource's bitmap, or null when it is not a bitmap (the caller then uses the resource itself). */
    public static Bitmap getBitmap(Context context, int resId) {
        targetDensity = context.getResources().getDisplayMetrics().densityDpi;
        Bitmap bitmap = cache.get(resId);
        if (bitmap == null && resId != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            } catch (RuntimeException e) {
                bitmap = null;
            }
            if (bitmap != null) {
                cache.put(resId, bitmap);
            }
        }
        return bitmap;
    }
}
