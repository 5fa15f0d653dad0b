package com.zenrimex.cyvabex.share2;

import android.graphics.Bitmap;

/**
 * The image of a share, from the first source set: icon (watermarked), title (a file path,
 * watermarked), priority (a drawable id) or image (used as is). canSave offers Save in the sheet.
 */
public final class ShareMedia {
    public Bitmap icon;
    public String title;
    public int priority;
    public Bitmap image;
    public boolean canSave;

    public static final class Builder {
        public final ShareMedia shareMedia = new ShareMedia();

        public Builder setTitle(String path) {
            shareMedia.title = path;
            return this;
        }
    }
}
