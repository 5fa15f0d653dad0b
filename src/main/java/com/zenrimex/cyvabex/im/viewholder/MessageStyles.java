/*
 * Holds static styling helpers for message items. One maps a call log's completed and incoming
 * flags to a text color. The other builds a rounded, state-aware bubble background from the
 * current theme. The bubble's base color is the received-background resource for left bubbles and
 * the primary color for right ones; a theme color replaces it when set.
 */
package com.zenrimex.cyvabex.im.viewholder;

import com.cyvabex.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.theme.MessageThemeAttrs;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.ui.ThemeManager;

public final class MessageStyles {
    /**
     * Completed is checked first, so a completed incoming entry gets the missed tint rather than
     * the received text color. callLog must be non-null.
     */
    public static int getTextColor(Resources res, CallLog callLog) {
        if (callLog.isCompleted()) {
            return res.getColor(R.color.call_log_item_missed_tint_color);
        } else if (callLog.isIncoming()) {
            return res.getColor(R.color.call_log_item_received_text_color);
        } else {
            return res.getColor(R.color.call_log_item_sent_text_color);
        }
    }

    public static Drawable createBubbleBackground(Context context, boolean isLeft) {
        Resources resources = context.getResources();
        MessageThemeAttrs attrs = ThemeManager.currentTheme().messageTheme;

        int radius = resources.getDimensionPixelSize(R.dimen.message_background_radius);
        int themeColor = isLeft ? attrs.incomingBubbleColor : attrs.outgoingBubbleColor;
        int color;
        if (isLeft) {
            color = resources.getColor(R.color.call_log_item_received_background);
        } else {
            color = ThemeManager.getPrimaryColor();
        }
        // A non-zero theme color overrides the default bubble color.
        if (themeColor != 0) {
            color = themeColor;
        }
        int rippleColor = ThemeManager.colorWithAlpha(Color.WHITE, 0.5f);
        StateDrawableBuilder builder = new StateDrawableBuilder(context);
        // All states share the same corner radius, taken from the message_background_radius
        // dimension.
        builder.useShape().cornerRadius = radius;
        // The selected state uses a darkened copy of the final color, after any theme override.
        builder.selectedState().color = ThemeManager.darkenColor(color);
        // Before Lollipop there is no ripple, so the pressed state gets half-transparent white
        // instead; from Lollipop on, the same color is used as the ripple.
        if (!SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            builder.pressedState().color = rippleColor;
        } else {
            builder.rippleColor = rippleColor;
        }
        // The default state is the final bubble color.
        builder.defaultState().color = color;
        return builder.build();
    }
}
