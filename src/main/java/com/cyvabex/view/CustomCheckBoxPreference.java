/*
 * Tints the check box of a CheckBoxPreference row with ThemeManager's primary colour each time the
 * row is bound; checking and storing stay with CheckBoxPreference.
 */
package com.cyvabex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.cyvabex.ui.ThemeManager;

/**
 * A check box preference drawn in the app's theme colour.
 */
public class CustomCheckBoxPreference extends CheckBoxPreference {

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View checkbox = holder.findViewById(android.R.id.checkbox);
        // A layout whose checkbox id is not a CompoundButton keeps its default look.
        // ColorStateList.valueOf gives the one colour to every state, checked or not.
        if (checkbox instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) checkbox,
                    ColorStateList.valueOf(ThemeManager.getPrimaryColor()));
        }
    }
}
