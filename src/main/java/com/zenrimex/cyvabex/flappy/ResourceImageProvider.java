/*
 * Resolves string keys to drawable resources and decodes each bitmap lazily, returning null for
 * unknown keys. Each decoded bitmap is cached under its key, so every later sprite asking for the
 * same key gets the same Bitmap instance. The game code falls back to placeholder sprites when it
 * receives null.
 */
package com.zenrimex.cyvabex.flappy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenrimex.cyvabex.gamecore.BitmapLoader;
import com.cyvabex.R;

import java.util.HashMap;

public final class ResourceImageProvider implements BitmapLoader {

    private final Context context;
    /**
     * Fixed key-to-resource table, filled once in the constructor.
     */
    private final HashMap<String, Integer> resourceIds;
    /**
     * Holds decoded bitmaps by key; entries are added but never evicted.
     */
    private final HashMap<String, Bitmap> bitmapCache;

    public ResourceImageProvider(Context context) {
        this.context = context;

        resourceIds = new HashMap<String, Integer>();
        bitmapCache = new HashMap<String, Bitmap>();

        resourceIds.put("santa_red",          R.drawable.santa_red);
        resourceIds.put("santa_blue",         R.drawable.santa_blue);
        resourceIds.put("column_body_red",    R.drawable.column_body_red);
        resourceIds.put("column_body_blue",   R.drawable.column_body_blue);
        resourceIds.put("column_cap_bottom_red",       R.drawable.column_cap_bottom_red);
        resourceIds.put("column_cap_bottom_blue",      R.drawable.column_cap_bottom_blue);
        resourceIds.put("column_cap_top_red",    R.drawable.column_cap_top_red);
        resourceIds.put("column_cap_top_blue",   R.drawable.column_cap_top_blue);
        resourceIds.put("propeller_1",        R.drawable.propeller_1);
        resourceIds.put("propeller_2",        R.drawable.propeller_2);
        resourceIds.put("propeller_3",        R.drawable.propeller_3);
        resourceIds.put("propeller_4",        R.drawable.propeller_4);
        resourceIds.put("propeller_5",        R.drawable.propeller_5);
        resourceIds.put("propeller_6",        R.drawable.propeller_6);
        resourceIds.put("ground_long_shot", R.drawable.ground_long_shot);
        resourceIds.put("ground_close_shot", R.drawable.ground_close_shot);
    }
    
    @Override
    public Bitmap loadBitmap(String resourceId) {
        // An unknown key leaves resource at 0, which the check below treats as not found.
        int resource = 0;
        Integer found = resourceIds.get(resourceId);
        if (found != null) {
            resource = found;
        }
        
        Bitmap result = null;
        // The cache is consulted only for known keys, so unknown keys never touch it.
        if (resource > 0) {
            result = bitmapCache.get(resourceId);
            if (result == null) {
                result = BitmapFactory.decodeResource(context.getResources(), resource);
                // A failed decode is not cached, so the next call for that key tries to decode
                // again.
                if (result != null) {
                    bitmapCache.put(resourceId, result);
                }
            }
        }
        
        return result;
    }
}
