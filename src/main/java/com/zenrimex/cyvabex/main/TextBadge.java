/*
 * A badge showing a short string in a single-line, white, bold, 11sp TextView. The text is stored
 * in a field so that it is applied when the view is created later. setText2 also updates the view
 * at once if the view already exists.
 */
package com.zenrimex.cyvabex.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

public final class TextBadge extends Badge {

    private String text;

    /**
     * Change the text of this badge,
     * this take effect immediately if the view of this badge exists.
     *
     * @param text String
     */
    public final void setText2(String text) {
        this.text = text;
        // The instanceof test already excludes null. Before the view exists, only the field
        // changes, and createView applies it later.
        if (mView != null && mView instanceof TextView) {
            TextView tv = (TextView) mView;
            tv.setText(this.text);
        }
    }

    @Override
    protected final View createView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.tab_overflow_background);
        tv.setMaxLines(1);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Minimum width and height are both 18dp, so a one-character badge is at least square; at
        // density 2 this is 36 by 36 pixels.
        tv.setMinWidth((int) (ActionBarUtils.getDensity(context) * 18));
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (ActionBarUtils.getDensity(context) * 18));
        tvParams.leftMargin = (int) (ActionBarUtils.getDensity(context) * 4);
        tvParams.bottomMargin = (int) (ActionBarUtils.getDensity(context) * 4);
        tv.setLayoutParams(tvParams);
        // 5dp of horizontal padding only, since the fixed 18dp height governs the vertical size.
        int tvPadding = (int) (ActionBarUtils.getDensity(context) * 5);
        tv.setPadding(tvPadding, 0, tvPadding, 0);
        tv.setText(text);
        return tv;
    }
}
