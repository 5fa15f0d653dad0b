/*
 * Image view whose height follows its width at a fixed ratio read from the piv_percentage
 * attribute.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cyvabex.R;

public class PercentageImageView extends AppCompatImageView {
    private float percentage;

    public PercentageImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PercentageImageView);
        percentage = typedArray.getFloat(R.styleable.PercentageImageView_piv_percentage, 0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only an exact width with a positive ratio forces the height. percentage is width over
        // height, so a 1080 px width with 1.5 gives 720 px. Otherwise, including the default of 0,
        // measuring is left unchanged.
        if (widthMode == MeasureSpec.EXACTLY && percentage > 0) {
            float scale = widthSize / percentage;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(scale + 0.5f), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
