package com.cyvabex.view;

import android.content.Context;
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

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View summary = holder.findViewById(android.R.id.summary);
        if (summaryColor != 0 && summary instanceof TextView) {
            ((TextView) summary).setTextColor(summaryColor);
        }
    }
}
