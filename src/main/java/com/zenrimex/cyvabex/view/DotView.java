package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;

/**
 * A round dot of one colour; an image set on it (the selection ring) is drawn on top.
 */
public class DotView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;

    public DotView(Context context, int color, int radius) {
        super(context);
        this.radius = radius;
        paint.setColor(color);
        setScaleType(ScaleType.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        super.onDraw(canvas);
    }
}
