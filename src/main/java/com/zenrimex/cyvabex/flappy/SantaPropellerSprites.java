/*
 * Builds a two-part composite sprite: an 80x36 propeller on top and an 80x64 Santa figure directly
 * below it. The propeller is an animated cycle over six named bitmaps. If any of those bitmaps
 * fails to load, a plain rectangle drawable is used instead, and setSpinning then has no effect.
 * The warning flag chooses between the red and blue Santa bitmaps, and a missing bitmap again
 * falls back to a rectangle.
 */
package com.zenrimex.cyvabex.flappy;

import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.zenrimex.cyvabex.gamecore.BitmapLoader;
import com.zenrimex.cyvabex.g.sprite.BitmapSprite;
import com.zenrimex.cyvabex.g.sprite.CompositeSprite;
import com.zenrimex.cyvabex.g.sprite.CycleSprite;
import com.zenrimex.cyvabex.g.sprite.DrawableSprite;
import com.zenrimex.cyvabex.g.sprite.Sprite;

public final class SantaPropellerSprites extends CompositeSprite {
    /**
     * The propeller sprite.
     */
    private Sprite mPropeller;

    public SantaPropellerSprites(BitmapLoader bitmapManager, boolean warning) {
        String[] names = new String[] { "propeller_1", "propeller_2", "propeller_3",
                "propeller_4", "propeller_5", "propeller_6" };

        boolean propellerLoaded = true;
        final BitmapSprite[] frames = new BitmapSprite[names.length];
        // The propellerLoaded condition stops the loop at the first missing bitmap, so the partly
        // filled frames array is then discarded rather than passed to CycleSprite.
        for (int i = 0; i < names.length && propellerLoaded; ++i) {
            final BitmapSprite sprite = new BitmapSprite();
            final Bitmap bitmap = bitmapManager.loadBitmap(names[i]);
            if (bitmap == null) {
                propellerLoaded = false;
            } else {
                sprite.bitmap = bitmap;
                frames[i] = sprite;
            }
        }

        if (propellerLoaded) {
            mPropeller = new CycleSprite(frames);
        } else {
            final ShapeDrawable placeholder = new ShapeDrawable(new RectShape());
            mPropeller = new DrawableSprite(placeholder);
        }

        // The propeller sits at offset 0,0 and Santa starts at y 36, the propeller's height, so
        // the two stack with no gap into a combined 80x100 figure.
        mPropeller.x = 0;
        mPropeller.y = 0;
        mPropeller.setWidth(80);
        mPropeller.setHeight(36);

        final String bitmapName = warning ? "santa_red" : "santa_blue";
        Bitmap bitmap = bitmapManager.loadBitmap(bitmapName);
        Sprite santa;
        if (bitmap == null) {
            santa = new DrawableSprite(new ShapeDrawable(new RectShape()));
        } else {
            BitmapSprite bitmapSprite = new BitmapSprite();
            santa = bitmapSprite;
            bitmapSprite.bitmap = bitmap;
        }
        santa.name = "Santa Claus";
        santa.setWidth(80);
        santa.setHeight(64);
        santa.x = 0;
        santa.y = 36;
        // children is assigned only after both sprites are sized and placed.
        children = new Sprite[] { mPropeller, santa };
    }

    public final void setSpinning(boolean spinning) {
        // When the propeller is the rectangle fallback, this check fails and the call does
        // nothing.
        if (mPropeller instanceof CycleSprite) {
            final CycleSprite cycleSprite = (CycleSprite) mPropeller;
            // frozen is the inverse of spinning, so setSpinning(false) stops the frame cycle.
            cycleSprite.frozen = !spinning;
        }
    }
}
