/*
 * Hides the soft keyboard for the window that holds a view.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    public static void hideKeyboard(final Context context, final View view) {
        // Posting runs the call later on the view's queue, when getWindowToken() can return the
        // attached window's token.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        context.getApplicationContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }
}
