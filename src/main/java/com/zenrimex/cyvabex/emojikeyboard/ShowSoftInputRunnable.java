/*
 * Posted by hidePanel after editText requests focus; it asks the input method manager to show the
 * keyboard for editText with no flags.
 */
package com.zenrimex.cyvabex.emojikeyboard;

final class ShowSoftInputRunnable implements Runnable {
    private final EmojiSoftInputHelper helper;

    private ShowSoftInputRunnable(EmojiSoftInputHelper helper) {
        this.helper = helper;
    }

    public static Runnable create(EmojiSoftInputHelper helper) {
        return new ShowSoftInputRunnable(helper);
    }

    @Override
    public final void run() {
        helper.inputMethodManager.showSoftInput(helper.editText, 0);
    }

}
