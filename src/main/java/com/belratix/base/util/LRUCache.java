/*
 * Caches bitmap drawables under string keys, holding each one through a soft reference and
 * evicting the least recently used entries once the total byte size would pass maxCacheSize.
 * keyList orders keys from oldest to newest, imageHash holds the references, imageSizeCache
 * records each size at insertion, and cacheSize keeps the running total. get moves a hit to the
 * newest end and drops entries the garbage collector has cleared, while set evicts from the oldest
 * end until the new image fits. The public methods synchronize on the cache instance.
 */
package com.belratix.base.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

/** LRU cache. */
public class LRUCache {
    private HashMap<String, SoftReference<BitmapDrawable>> imageHash;
    private HashMap<String, Long> imageSizeCache;
    /**
     * The head of this list is the least recently used key and is evicted first.
     */
    private LinkedList<String> keyList;
    private long cacheSize;
    private long maxCacheSize;

    public LRUCache(long maxCacheSize_) {

        maxCacheSize = maxCacheSize_;
        keyList = new LinkedList<String>();
        imageHash = new HashMap<String, SoftReference<BitmapDrawable>>();
        imageSizeCache = new HashMap<String, Long>();
        cacheSize = 0;
    }

    /**
     * Rebuilds cacheSize from live entries only and removes every key whose reference is missing
     * or cleared, so memory the collector reclaimed stops counting against the limit.
     */
    protected void filterCache() {
        cacheSize = 0;
        ListIterator<String> iterator = keyList.listIterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            SoftReference<BitmapDrawable> sr = imageHash.get(key);
            if (sr == null || sr.get() == null) {
                imageHash.remove(key);
                imageSizeCache.remove(key);
                iterator.remove();
            } else {
                cacheSize += getBitmapDrawableSize(sr.get());
            }
        }
    }

    protected long getBitmapDrawableSize(BitmapDrawable bitmapDrawable) {
        long result = 0;
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                // Bytes per row times the number of rows: a bitmap 50 rows high with 400-byte rows
                // gives 20000, and a missing drawable or bitmap gives 0.
                result = bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
        return result;
    }

    public synchronized void set(String key, BitmapDrawable image) {
        // An existing live entry is kept as it is, and this lookup also marks it as most recently
        // used.
        BitmapDrawable oldDrawable = get(key);
        if (oldDrawable != null) {
            return;
        }

        long newImageSize = getBitmapDrawableSize(image);
        if (0L == newImageSize) {
            return;
        }

        imageSizeCache.put(key, newImageSize);
        if (newImageSize > maxCacheSize) {
            maxCacheSize = newImageSize; // increase it so that later calculations do not fail
            Log.e("Storm8", String.format(Locale.ENGLISH, "ERROR: Added image %s that is %d bytes, which is bigger than the maximum cacheSize of %d. Make that image smaller.",
                    key, newImageSize, maxCacheSize));
        }

        synchronized (this) {
            // evict images that were GC'd
            if (imageHash.size() > 0 && maxCacheSize < cacheSize + newImageSize) {
                filterCache();
            }

            // For example, with a limit of 100, cacheSize 80 and a new image of 30, removing a
            // 25-byte oldest entry leaves 55, and 55 plus 30 fits, so the loop stops.
            while (imageHash.size() > 0 && maxCacheSize < cacheSize + newImageSize) {
                // Drop the oldest from cache.
                String removedKey = keyList.poll();
                BitmapDrawable removedImage = imageHash.remove(removedKey).get();
                if (removedImage != null) {
                    long removedImageSize = getBitmapDrawableSize(removedImage);
                    cacheSize -= removedImageSize;
                }
            }
            
            keyList.add(key);
            imageHash.put(key, new SoftReference<BitmapDrawable>(image));
            cacheSize += newImageSize;
        }
    }

    public synchronized BitmapDrawable get(String key) {
        SoftReference<BitmapDrawable> sr = imageHash.get(key);
        if (sr == null) {
            return null;
        }
        BitmapDrawable image = sr.get();

        // move the key to the most recently used end
        String k = null;
        // Scans keyList linearly for the stored key that equals the requested one.
        for (int i = 0; i < keyList.size(); i++) {
            String s = keyList.get(i);
            if (s != null && s.equals(key)) {
                k = s;
            }
        }
        
        if (image != null) {
            synchronized (this) {
                keyList.remove(k);
                keyList.add(k);
            }
            return image;
        } else {
            // The image was collected and can no longer be measured, so the size recorded at
            // insertion is subtracted instead.
            synchronized (this) {
                keyList.remove(k);
                imageHash.remove(k);
                Long imageSize = imageSizeCache.remove(k);
                cacheSize -= imageSize;
            }
            return null;
        }
    }

    public synchronized void clear() {
        cacheSize = 0;
        keyList.clear();
        imageHash.clear();
        imageSizeCache.clear();
    }
}
