/*
 * A Preference row with two extras set from code: a summary colour and a red dot after the title.
 * Each setter stores its value and calls notifyChanged so the row is bound again. onBindViewHolder
 * applies both values to the bound row's summary and title views.
 */
package com.cyvabex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A preference whose summary colour can be set from code.
 */
public class CustomPreference extends Preference {

    private int summaryColor;
    private boolean dotVisible;

    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 0 keeps the theme's summary colour.
     */
    public void setSummaryColor(int color) {
        summaryColor = color;
        notifyChanged();
    }

    /**
     * Shows a small red dot after the title, marking a row the user has not filled in yet.
     */
    public void setDotVisible(boolean visible) {
        dotVisible = visible;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View summary = holder.findViewById(android.R.id.summary);
        // With no custom colour, the theme's textColorSecondary is put back explicitly, so a row
        // view that showed a custom colour on an earlier bind does not keep it.
        if (summaryColor != 0 && summary instanceof TextView) {
            ((TextView) summary).setTextColor(summaryColor);
        } else if (summary instanceof TextView) {
            TypedArray a = summary.getContext().obtainStyledAttributes(
                    new int[]{android.R.attr.textColorSecondary});
            ColorStateList themeColor = a.getColorStateList(0);
            // A TypedArray from obtainStyledAttributes must be recycled once read.
            a.recycle();
            if (themeColor != null) {
                ((TextView) summary).setTextColor(themeColor);
            }
        }
        View title = holder.findViewById(android.R.id.title);
        if (title instanceof TextView) {
            // dot stays null when hidden, and passing null as the end drawable removes a dot left
            // from an earlier bind.
            ShapeDrawable dot = null;
            if (dotVisible) {
                // 8 dp, for example 16 px at density 2. It is given as intrinsic width and height
                // so setCompoundDrawablesWithIntrinsicBounds can size it.
                int size = (int) (8 * getContext().getResources().getDisplayMetrics().density);
                dot = new ShapeDrawable(new OvalShape());
                dot.getPaint().setColor(Color.RED);
                dot.setIntrinsicWidth(size);
                dot.setIntrinsicHeight(size);
            }
            ((TextView) title).setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
        }
    }
}
