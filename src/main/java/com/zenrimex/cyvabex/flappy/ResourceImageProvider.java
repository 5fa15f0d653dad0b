package com.zenrimex.cyvabex.flappy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenrimex.cyvabex.gamecore.BitmapLoader;
import com.cyvabex.AppResources;

import java.util.HashMap;

/**
 * Maps sprite names to drawables and decodes each one lazily, caching it by name. Each instance
 * has its own cache, which is never cleared.
 */
public final class ResourceImageProvider implements BitmapLoader {

    private final Context context;
    private final HashMap<String, Integer> resourceIds;
    private final HashMap<String, Bitmap> bitmapCache;

    public ResourceImageProvider(Context context) {
        this.context = context;

        resourceIds = new HashMap<String, Integer>();
        bitmapCache = new HashMap<String, Bitmap>();

        resourceIds.put("santa_red",          AppResources.DrawableIds.santa_red);
        resourceIds.put("santa_blue",         AppResources.DrawableIds.santa_blue);
        resourceIds.put("column_body_red",    AppResources.DrawableIds.column_body_red);
        resourceIds.put("column_body_blue",   AppResources.DrawableIds.column_body_blue);
        resourceIds.put("column_cap_bottom_red",       AppResources.DrawableIds.column_cap_bottom_red);
        resourceIds.put("column_cap_bottom_blue",      AppResources.DrawableIds.column_cap_bottom_blue);
        resourceIds.put("column_cap_top_red",    AppResources.DrawableIds.column_cap_top_red);
        resourceIds.put("column_cap_top_blue",   AppResources.DrawableIds.column_cap_top_blue);
        resourceIds.put("propeller_1",        AppResources.DrawableIds.propeller_1);
        resourceIds.put("propeller_2",        AppResources.DrawableIds.propeller_2);
        resourceIds.put("propeller_3",        AppResources.DrawableIds.propeller_3);
        resourceIds.put("propeller_4",        AppResources.DrawableIds.propeller_4);
        resourceIds.put("propeller_5",        AppResources.DrawableIds.propeller_5);
        resourceIds.put("propeller_6",        AppResources.DrawableIds.propeller_6);
        resourceIds.put("ground_long_shot", AppResources.DrawableIds.ground_long_shot);
        resourceIds.put("ground_close_shot", AppResources.DrawableIds.ground_close_shot);
    }
    
    @Override
    public Bitmap loadBitmap(String resourceId) {
        int resource = 0;
        // An unknown name leaves resource at 0, so it returns null and callers fall back to
        // placeholder sprites.
        Integer found = resourceIds.get(resourceId);
        if (found != null) {
            resource = found;
        }
        
        Bitmap result = null;
        if (resource > 0) {
            result = bitmapCache.get(resourceId);
            if (result == null) {
                result = BitmapFactory.decodeResource(context.getResources(), resource);
                // A failed decode is not cached, so the next request tries to decode it again.
                if (result != null) {
                    bitmapCache.put(resourceId, result);
                }
            }
        }
        
        return result;
    }
}
