package com.zenrimex.cyvabex.share2;

/**
 * What a share hands to other apps. type picks the sheet's list: 1 share the app, 2 invite, 4 an
 * image, 5 a video, 6 a challenge, 7 a link; from names the screen for analytics.
 */
public final class ShareInfo {
    public int type;
    public String from;
    public InviteText content;
    public ShareMedia image;
    public ShareTitle link;
    public ShareContent extra;
    // The phone number or e-mail address the invite is sent to, if any.
    public String text;

    public boolean isInvite() {
        return type == 2;
    }

    /**
     * Image and video shares carry their own text and go out as plain text.
     */
    public boolean isFromCyvaBex() {
        return type == 4 || type == 5;
    }

    public static final class Builder {
        public final ShareInfo shareInfo = new ShareInfo();

        public Builder(int type, String from, InviteText content) {
            shareInfo.type = type;
            shareInfo.from = from;
            shareInfo.content = content;
        }

        public Builder setText(String text) {
            shareInfo.text = text;
            return this;
        }

        public Builder setLink(ShareTitle link) {
            shareInfo.link = link;
            return this;
        }

        public Builder setImage(ShareMedia image) {
            shareInfo.image = image;
            return this;
        }
    }
}
