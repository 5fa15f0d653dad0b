/*
 * Keeps decoded bitmaps in memory for Picasso under string keys, and drops the least recently used
 * entries once their byte total passes a budget taken from the heap's memory class. The
 * access-ordered map gives the recency order. size counts each distinct bitmap instance once, even
 * when several keys share it, so every removal path subtracts bytes only after checking that no
 * other key still holds that bitmap. set stores the entry under the lock, then calls trimToSize
 * outside it, and trimToSize takes the lock again for each eviction. clear reuses trimToSize with
 * a limit below zero, and clearKeyUri drops the keys that belong to a single URI.
 */
package com.zenrimex.cyvabex.avatar2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.zenrimex.cyvabex.util.SdkVersion;
import com.squareup.picasso.Cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU memory cache for bitmaps, limited to a quarter of the app's memory class.
 */
public final class BitmapLruCache implements Cache {

    /**
     * The third constructor argument turns on access order, so every get or put moves the entry to
     * the end and iteration starts at the least recently used key.
     */
    private final LinkedHashMap<String, Bitmap> map;

    private final int maxSize;
    /**
     * Sum of the byte sizes of the distinct bitmap instances in map. It is guarded by this and
     * must never go negative.
     */
    private int size;

    BitmapLruCache(Context context) {
        this(calculateMemoryCacheSize(context));
    }

    private BitmapLruCache(int maxSize) {
        // A zero budget is rejected too, for example when the memory class reports 0.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive.");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    private static int calculateMemoryCacheSize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        // The product is computed in long because 4096 MB times 1048576 is 2^32 and would overflow
        // int. Divided by 4 it gives 2^30, which fits. A 64 MB class gives 16777216 bytes.
        int memoryClass = largeHeap ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass();
        // A quarter of the available heap, in bytes
        return (int) (memoryClass * 1048576L / 4L);
    }

    @Override
    public Bitmap get(String key) {
        // Locking is needed even for reads, because an access-ordered get reorders the map's
        // internal links.
        synchronized (this) {
            Bitmap mapValue;
            mapValue = map.get(key);
            return mapValue == null ? null : mapValue;
        }
    }

    @Override
    public void set(String key, Bitmap bitmap) {
        // A bitmap larger than the whole budget is not stored at all, and the call returns
        // silently.
        int bitmapSize = sizeOf2(bitmap);
        if (bitmapSize <= maxSize) {

            synchronized (this) {

                // Check if the cache contain the bitmap instance
                boolean isContainBitmap = false;
                // This is an identity scan over every value, so each set costs time linear in the
                // number of entries.
                for (Bitmap mapBitmap : map.values()) {
                    if (mapBitmap == bitmap) {
                        isContainBitmap = true;
                        break;
                    }
                }

                // Example: putting the same instance again under the same key finds
                // isContainBitmap true, so nothing is added. previous is that same instance and is
                // still in the map, so nothing is subtracted either, and size stays unchanged.
                Bitmap previous = map.put(key, bitmap);
                // size grows only when this exact instance was not already cached under any key.
                if (!isContainBitmap) {
                    // Get rid of duplicate value calculate
                    size += bitmapSize;
                }
                // A replaced bitmap leaves the size once no other key holds it.
                if (previous != null && !map.containsValue(previous)) {
                    size -= sizeOf2(previous);
                }
            }

            // Trimming runs after the lock is released, and another thread may change the map in
            // between.
            trimToSize(maxSize);
        }
    }

    /**
     * From API 19 the allocation byte count is used, which can exceed getByteCount when a bitmap
     * reuses a larger buffer.
     */
    private static int sizeOf2(Bitmap bitmap) {

        int result = 0;
        if (SdkVersion.isSdkAtLeast(19)) {
            result = bitmap.getAllocationByteCount();
        } else {
            result = bitmap.getByteCount();
        }

        if (result < 0) {
            throw new IllegalStateException("Negative size: " + bitmap);
        }
        return result;

    }

    private void trimToSize(int maxSize) {
        while (true) {
            synchronized (this) {
                // Either condition means size has drifted from the map's contents.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(
                            getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                // The first entry in access order is the least recently used one.
                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
                String key = toEvict.getKey();
                Bitmap value = toEvict.getValue();
                map.remove(key);
                if (!map.containsValue(value)) {
                    size -= sizeOf2(value);
                }
            }
        }
    }

    @Override
    public final void clear() {
        // A limit of -1 can never be met by a non-negative size, so the loop evicts until the map
        // is empty.
        trimToSize(-1);
    }

    @Override
    public synchronized final int size() {
        return size;
    }

    @Override
    public synchronized final int maxSize() {
        return maxSize;
    }

    /**
     * Keys for a URI are that URI followed by a newline and more text. For uri "a/b" (length 3),
     * the key "a/b\nx" has its newline at index 3 and its prefix matches. A key with no newline
     * gives -1 and is skipped.
     */
    @Override
    public synchronized final void clearKeyUri(String uri) {
        int uriLength = uri.length();
        Iterator<Map.Entry<String, Bitmap>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Bitmap> entry = iterator.next();
            String entryKey = entry.getKey();
            Bitmap bitmap = entry.getValue();

            int newlineIndex = entryKey.indexOf("\n");
            if (newlineIndex == uriLength && entryKey.substring(0, newlineIndex).equals(uri)) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iterator.remove();
                if (!map.containsValue(bitmap)) {
                    size -= sizeOf2(bitmap);
                }
            }

        }
    }

}
