package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that can show a vector drawable at its start on every API level.
 */
public class VectorCompatTextView extends AppCompatTextView {

    public VectorCompatTextView(Context context) {
        super(context);
    }

    public VectorCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVectorDrawableStart(int resId) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
                resId == 0 ? null : AppCompatResources.getDrawable(getContext(), resId), null, null, null);
    }
}
