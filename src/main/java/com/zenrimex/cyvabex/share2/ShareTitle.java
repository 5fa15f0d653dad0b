package com.zenrimex.cyvabex.share2;

/**
 * The video of a share: title holds the path of the video file.
 */
public final class ShareTitle {
    public String title;

    public static final class Builder {
        public final ShareTitle shareTitle = new ShareTitle();

        public Builder setTitle(String path) {
            shareTitle.title = path;
            return this;
        }
    }
}
