/*
 * A text view that centres its text together with one compound drawable. onDraw takes the first
 * non-null drawable in left, top, right, bottom order and sets the gravity toward that side. It
 * then shifts the canvas by half the space left over beyond text, drawable, drawable padding and
 * view padding. The normal drawing then runs on the shifted canvas, so the drawable-and-text block
 * lands in the middle.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class CenterDrawableTextView extends AppCompatTextView {
    public CenterDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            translateCanvas(canvas, drawables[0], Gravity.START);
        } else if (drawables[1] != null) {
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            translateCanvas(canvas, drawables[1], Gravity.TOP);
        } else if (drawables[2] != null) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            translateCanvas(canvas, drawables[2], Gravity.END);
        } else if (drawables[3] != null) {
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            translateCanvas(canvas, drawables[3], Gravity.BOTTOM);
        }
        super.onDraw(canvas);
    }

    private void translateCanvas(Canvas canvas, Drawable drawable, int gravity) {
        // TOP and START shift forward, BOTTOM and END shift back
        int direction = -1;
        int padding = getCompoundDrawablePadding();

        switch (gravity) {
            case Gravity.TOP:
                direction = 1;
            case Gravity.BOTTOM: {
                float contentHeight = getTextHeight() + drawable.getIntrinsicHeight() + padding + getPaddingTop() + getPaddingBottom();
                // Height 200 with content 120 shifts the canvas 40 down for TOP and 40 up for
                // BOTTOM.
                canvas.translate(0, direction * (getHeight() - contentHeight) / 2f);
                break;
            }
            case Gravity.START:
                direction = 1;
            case Gravity.END: {
                // Widths use the left and right padding whichever horizontal side holds the
                // drawable.
                float contentWidth = getTextWidth() + drawable.getIntrinsicWidth() + padding + getPaddingLeft() + getPaddingRight();
                canvas.translate(direction * (getWidth() - contentWidth) / 2f, 0);
                break;
            }
        }
    }

    private float getTextWidth() {
        return getPaint().measureText(getText().toString());
    }

    private float getTextHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float measuredWidth = getPaint().measureText(getText().toString());
        int rowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Rows are estimated as the whole text width over the usable width, rounded up. For
        // example, 250 over 100 gives 3 rows, and empty text gives 0.
        int rowCount = (int) Math.ceil(measuredWidth / rowWidth);

        // descent minus ascent is one line's height, since ascent is negative.
        return (fm.descent - fm.ascent) * rowCount;
    }
}
