/*
 * Single-line text view that shrinks its font so the whole text fits the view's width. Measuring,
 * text changes and width changes all lead into fitText, which searches between the size the view
 * was inflated with and a floor of 20 sp. The size it finds is applied in pixels.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class FontFitTextView extends AppCompatTextView {
    private Paint textPaint;
    private float minTextSize;
    /**
     * The text size in pixels the view had when constructed, so a size set in XML is the upper end
     * of every search.
     */
    private float maxTextSize;

    public FontFitTextView(Context context) {
        super(context);
        init(context);
    }

    public FontFitTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        textPaint = new Paint();
        maxTextSize = getPaint().getTextSize();
        setSingleLine(true);
        textPaint.set(this.getPaint());
        // 20 sp in pixels, rounded to the nearest whole pixel; at a scaled density of 2.0 this is
        // 40.5, truncated to 40.
        minTextSize = (int) (20 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private void fitText(String text, int viewWidth) {
        if (viewWidth > 0) {
            int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
            float trySize = maxTextSize;
            float trySmallSize = minTextSize;
            textPaint.set(this.getPaint());
            // binary search for the largest size whose text still fits
            while ((trySize - trySmallSize) > 0.5f) {
                float trySizeTarget = (trySize + trySmallSize) / 2;
                textPaint.setTextSize(trySizeTarget);
                // A trial size whose width reaches the available width becomes the new upper
                // bound, and any other becomes the new lower bound. For example, bounds of 60 and
                // 20 try 40 first.
                if (textPaint.measureText(text) >= availableWidth) {
                    trySize = trySizeTarget;
                } else {
                    trySmallSize = trySizeTarget;
                }
            }
            // If the bounds start within half a pixel of each other, the loop never runs and the
            // floor is applied as is, even when the text is wider than the view.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySmallSize);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The font fits the spec size when a limit is given; wrap-content then takes only the
        // text's width, and with no limit the measured text width is kept.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        String text = this.getText().toString();
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = getMeasuredWidth();
        } else {
            fitText(text, width);
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, (int) Math.ceil(getPaint().measureText(text))
                        + getPaddingLeft() + getPaddingRight());
            }
        }
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onTextChanged(final CharSequence text, int start, int before, int after) {
        // Before the first layout getWidth() is 0, so fitText does nothing here, and onSizeChanged
        // fits the text once a width arrives.
        int vWidth = getWidth();
        fitText(text.toString(), vWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // w is new width, oldw is old width
        if (w != oldw) {
            fitText(this.getText().toString(), w);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
