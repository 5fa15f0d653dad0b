/*
 * An edit field that shrinks its text size so the whole text fits the view width. The size never
 * goes below a minimum read from XML, which defaults to the starting text size. The size is
 * recalculated after every text change and every size change.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cyvabex.R;

public class ResizingTextEditText extends AppCompatEditText {

    private final int defaultTextSize;
    private final int minTextSize;

    public ResizingTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size at construction becomes the upper limit for all later resizing.
        defaultTextSize = (int) getTextSize();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ResizingText);
        int minSize = (int) array.getDimension(R.styleable.ResizingText_resizing_text_min_size, defaultTextSize);
        array.recycle();
        minTextSize = minSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        resizeText(this, defaultTextSize, minTextSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(this, defaultTextSize, minTextSize);
    }

    /**
     * Resets to the default size before measuring, so the ratio is always taken against full-size
     * text. Example: width 300 with text measuring 400 px gives a ratio of 0.75 and a size of 30
     * px from a default of 40, unless the minimum is higher. A width of 0 before layout skips the
     * work, and onSizeChanged calls this again later. Empty text measures 0, so the ratio is
     * infinite and the default size stays.
     */
    private static void resizeText(TextView textView, int defaultSize, int minSize) {
        Paint testPaint = textView.getPaint();
        int sw = textView.getWidth();
        if (sw != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
            float scaleRatio = sw / testPaint.measureText(textView.getText().toString());
            if (scaleRatio <= 1.0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(minSize, (defaultSize * scaleRatio)));
            }
        }
    }
}
