/*
 * Lets a View stand in for a run of text. getSize measures the view at most width pixels wide,
 * returns its width as the span's advance and grows the line's font metrics to fit its height.
 * draw measures again, paints the view at x and records the x of each span end.
 */
package com.zenrimex.cyvabex.view.spantextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class ViewReplacementSpan extends ReplacementSpan {

    protected View view;
    Map<Integer, Integer> xPositions = new HashMap<Integer, Integer>();

    private int width;

    public ViewReplacementSpan(View v, int width) {
        this.width = width;
        this.view = v;
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Height is left unconstrained. Laying out at the origin makes getRight and getBottom equal
     * the measured width and height.
     */
    private void measureAndLayout() {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        measureAndLayout();
        //align the view's bottom to the baseline y, shifted down by a quarter of its height
        canvas.save();
        // With a height of 40 and baseline y of 100: 10 + 100 - 40 = 70, so the view spans 70 to
        // 110.
        canvas.translate(x, view.getHeight() / 4 + y - view.getBottom());
        view.draw(canvas);
        canvas.restore();
        // Only the first x drawn for a given end is kept; later redraws at other positions do not
        // overwrite it.
        if (!xPositions.containsKey(end))
            xPositions.put(end, (int) x);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        measureAndLayout();
        if (fm != null) {
            int myHeight = view.getMeasuredHeight();
            int fontHeight = fm.descent - fm.ascent;

            // Extra height is split with the odd pixel below: 21 extra gives ascent -10 and
            // descent +11. A view no taller than the font leaves the metrics unchanged.
            int desired = myHeight - fontHeight;

            if (desired > 0) {
                int half = desired / 2;
                fm.descent += desired - half;
                fm.ascent -= half;
                fm.bottom += desired - half;
                fm.top -= half;
            }
        }
        return view.getRight();
    }
}
