/*
 * Layout that paints a coloured band along its bottom edge, with a V-shaped notch cut into the
 * band at its centre.
 */
package com.zenrimex.cyvabex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyvabex.R;

public class PremiumTriangleView extends LinearLayout {
    private Paint paint = new Paint();

    public PremiumTriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumTriangleView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        paint.setColor(context.getResources().getColor(R.color.bg_free_premium));
        paint.setAntiAlias(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sizes are read and the path rebuilt on every draw, which the lint suppression
        // covers.
        int width = getResources().getDimensionPixelOffset(R.dimen.free_premium_triangle_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.free_premium_triangle_height);
        Path path = new Path();
        // The band's top lies height above the bottom edge. The outline runs along that top to the
        // notch, dips to the notch tip at the bottom centre, rises again, and continues to the
        // right edge before returning along the bottom, so the triangle between stays unpainted.
        // In a 200 px wide view with a 40 px notch, the outline bends at x = 80 and x = 120 with
        // the tip at x = 100.
        path.moveTo(0, getHeight() - height);
        path.lineTo(getWidth() / 2 - width / 2, getHeight() - height);
        path.lineTo(getWidth() / 2, getHeight());
        path.lineTo(getWidth() / 2 + width / 2, getHeight() - height);
        path.lineTo(getWidth(), getHeight() - height);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
