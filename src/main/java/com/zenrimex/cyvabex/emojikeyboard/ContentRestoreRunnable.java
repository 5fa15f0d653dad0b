/*
 * Posted by EmojiSoftInputHelper 200 ms after a keyboard or panel switch, to undo the weight of 0
 * that fixContentHeight set.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.widget.LinearLayout;

final class ContentRestoreRunnable implements Runnable {
    private final EmojiSoftInputHelper helper;

    private ContentRestoreRunnable(EmojiSoftInputHelper helper) {
        this.helper = helper;
    }

    public static Runnable create(EmojiSoftInputHelper helper) {
        return new ContentRestoreRunnable(helper);
    }

    @Override
    public final void run() {
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) helper.contentView.getLayoutParams();
        // Only the weight goes back to 1; the pinned height stays, and the weight lets the
        // LinearLayout resize the view to the space left.
        layoutParam.weight = 1;
        helper.contentView.setLayoutParams(layoutParam);
    }

}
