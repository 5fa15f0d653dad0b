/*
 * An image view that, when showBottomText is true, clips drawing to clipPath and darkens the
 * bottom band of a size-by-size area. If a string resource is set, it writes that string centred
 * in white over the band. paint and clipPath must be non-null whenever showBottomText is true.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleBottomTextImageView extends AppCompatImageView {
    private static final int OVERLAY_COLOR = Color.parseColor("#3f000000");
    private int bottomTextRes;

    Paint paint;
    boolean showBottomText;
    int size;
    int bottomTextSize;
    Path clipPath;

    public CircleBottomTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBottomText) {
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
            paint.setColor(OVERLAY_COLOR);
            // The band runs from 78% of size to the bottom; size 100 gives y 78 to 100.
            canvas.drawRect(0, size * 0.78f, size, size, paint);
            // A resource id of 0 means no text; only the band is drawn.
            if (bottomTextRes > 0) {
                String text = getResources().getString(bottomTextRes);
                paint.setColor(Color.WHITE);
                float textWidth = paint.measureText(text);
                // Subtracting half of descent plus ascent centres the glyphs vertically on the
                // chosen y rather than sitting on it as a baseline.
                canvas.drawText(text, size / 2 - textWidth / 2, size * 0.87777777777777777777777777777778f
                        - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
    }

    public void setBottomText(int resId) {
        this.bottomTextRes = resId;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }
}
