package com.zenrimex.cyvabex.share2;

/**
 * Extra content of a share: text holds the path of a recording.
 */
public final class ShareContent {
    public String text;

    public static final class Builder {
        public final ShareContent shareContent = new ShareContent();
    }
}
