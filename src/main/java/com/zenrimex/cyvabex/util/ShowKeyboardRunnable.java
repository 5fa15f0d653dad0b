/*
 * Wraps a request to show the soft keyboard for one EditText as a Runnable, so callers can post it
 * and show the keyboard later rather than at once.
 */
package com.zenrimex.cyvabex.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ShowKeyboardRunnable implements Runnable {

    private final EditText editText;

    private ShowKeyboardRunnable(EditText editText) {
        this.editText = editText;
    }

    public static Runnable create(EditText editText) {
        return new ShowKeyboardRunnable(editText);
    }

    @Override
    public final void run() {
        EditText editText = this.editText;
        InputMethodManager manager = NullChecks.requireNonNull((InputMethodManager)
                editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Flag 0 asks for an ordinary show, not a forced one.
        manager.showSoftInput(editText, 0);
    }
}
