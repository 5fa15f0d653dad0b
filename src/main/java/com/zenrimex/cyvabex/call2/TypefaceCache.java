/*
 * Loads each app font from the assets folder on first request and hands back the same Typeface
 * object for that enum value afterwards.
 */
package com.zenrimex.cyvabex.call2;

import android.graphics.Typeface;

import com.zenrimex.cyvabex.JApplication;

import java.util.EnumMap;

/**
 * Used to load/cache several typefaces used in app.
 */
public final class TypefaceCache {

    public enum TypefaceType {
        TYPEFACE_ROBOTO_REGULAR,

        TYPEFACE_ROBOTO_BOLD,

        TYPEFACE_ROBOTO_THIN,

        TYPEFACE_ROBOTO_LIGHT,

        TYPEFACE_ZAOZIGONGFANG,

        TYPEFACE_CANDARA,
    }

    /**
     * Typefaces already created, filled lazily by getTypeface.
     */
    private static EnumMap<TypefaceType, Typeface> loadedTypefaces;
    /**
     * Asset path for each enum value; all six values have an entry.
     */
    private static EnumMap<TypefaceType, String> typefaceAssets;

    static {
        loadedTypefaces = new EnumMap<TypefaceType, Typeface>(TypefaceType.class);
        typefaceAssets = new EnumMap<TypefaceType, String>(TypefaceType.class);
        typefaceAssets.put(TypefaceType.TYPEFACE_ROBOTO_REGULAR, "font/roboto_regular.ttf");
        typefaceAssets.put(TypefaceType.TYPEFACE_ROBOTO_BOLD, "font/roboto_bold.ttf");
        typefaceAssets.put(TypefaceType.TYPEFACE_ROBOTO_THIN, "font/roboto_thin.ttf");
        typefaceAssets.put(TypefaceType.TYPEFACE_ZAOZIGONGFANG, "font/zaozigongfang_regular.ttf");
        typefaceAssets.put(TypefaceType.TYPEFACE_CANDARA, "font/candara.ttf");
        typefaceAssets.put(TypefaceType.TYPEFACE_ROBOTO_LIGHT, "font/roboto_light.ttf");
    }

    /**
     * Creates the typeface through the application instance's AssetManager, so
     * JApplication.instance must be set before the first call for a type. A type without an asset
     * path fails with AssertionError rather than returning null.
     */
    public static Typeface getTypeface(TypefaceType type) {
        if (!loadedTypefaces.containsKey(type)) {
            String assetName = typefaceAssets.get(type);
            if (assetName == null) {
                throw new AssertionError("Unknown typeface used: " + type);
            } else {
                Typeface typeface = Typeface.createFromAsset(JApplication.instance.getAssets(), assetName);
                loadedTypefaces.put(type, typeface);
            }
        }
        return loadedTypefaces.get(type);
    }
}
