/*
 * Short-duration toast helpers. Every overload does nothing when the context is null, and the
 * numbered variants behave like showToast.
 */
package com.zenrimex.cyvabex.util;

import android.content.Context;
import android.widget.Toast;

public final class Toasts {

    /**
     * The int overloads take a string resource id, not a number to display.
     */
    public static void showToast(final Context context, int message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(final Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast2(final Context context, int message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast2(final Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        }
    }

    public static void showToast3(final Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Resolves the id through this context's resources before showing the text.
     */
    public static void showResourceToast(final Context context, int messageId) {
        if (context != null) {
            showToast3(context, context.getString(messageId));
        }
    }
}
