/*
 * Hides the soft keyboard for the view that has focus in an activity; a null or non-activity
 * context does nothing.
 */
package com.zenrimex.cyvabex.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The call is skipped when no input method is active or no focused view has a window
            // token, since there is then nothing to hide.
            if (imm != null && imm.isActive() && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
