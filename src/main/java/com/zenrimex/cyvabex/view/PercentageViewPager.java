/*
 * ViewPager that derives an exact height from its exact width and the pvp_percentage ratio, the
 * same way PercentageImageView does.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.cyvabex.R;

public class PercentageViewPager extends ViewPager {
    private float percentage;

    public PercentageViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PercentageViewPager);
        percentage = typedArray.getFloat(R.styleable.PercentageViewPager_pvp_percentage, 0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && percentage > 0) {
            // Height is the width divided by the ratio, rounded to the nearest pixel; 720 / 1.6
            // gives 450. A width that is not exact, or a ratio of 0 or less, leaves the incoming
            // height spec alone.
            float scale = widthSize / percentage;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(scale + 0.5f), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
