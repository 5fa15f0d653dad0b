/*
 * A centered text badge whose background is rebuilt when its size or color changes. Text longer
 * than one character gets a rounded-rectangle drawable inset horizontally by textInset; other text
 * gets a circle of the view's height. setBadgeCount turns a count into text, capping it at 99+ and
 * blanking zero or negative values.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class BadgeView extends AppCompatTextView {
    private float density;

    private int baseSize;

    private int halfBaseSize;

    private int offsetSize;

    // the minimum amount of horizontal padding to add (scaled by the density)
    private int paddingSize;

    /**
     * Shared by the side padding and the rounded background, so the pill is drawn narrower than
     * the padded view.
     */
    private int textInset;

    // the fill color (default: red)
    private int backgroundColor = Color.parseColor("#ff3b2f");

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);

        density = getContext().getResources().getDisplayMetrics().density;
        // Scales with screen density: at density 3, baseSize is 10 px and paddingSize 20 px.
        baseSize = (int) (3.5f * density);
        halfBaseSize = (int) (1.75f * density);
        offsetSize = (int) (0.0f * density);
        paddingSize = baseSize * 2;

        float textSize = getTextSize();
        // textInset is 3/8 of the text size read once here: textSize 42 gives 15.75, truncated to
        // 15, so side padding is 20 + 15 = 35 at density 3.
        textInset = (int) (Math.abs(textSize - textSize / 4f) / 2f);
        int padding = paddingSize + textInset;
        setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground(w, h);
    }

    private void updateBackground(int w, int h) {
        // Returns before the first layout, while width or height is still 0, since
        // setBackgroundColor may call this that early.
        if (w <= 0 || h <= 0) {
            return;
        }
        CharSequence text = getText();
        if (null == text) {
            return;
        }

        // Shape follows the text length at call time, and this runs only on a size change or
        // setBackgroundColor; empty or one-character text takes the circle branch.
        if (text.length() > 1) {
            RoundedBackgroundDrawable roundedDrawable = new RoundedBackgroundDrawable();
            setLayerType(LAYER_TYPE_SOFTWARE, roundedDrawable.paint);
            roundedDrawable.paint.setColor(backgroundColor);
            ViewCompat.setBackground(this, roundedDrawable);
        } else {
            int size = Math.max(w, h);
            ShapeDrawable shapeDrawable = new ShapeDrawable(new CircleShape());
            setLayerType(LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
            shapeDrawable.getPaint().setColor(backgroundColor);
            ViewCompat.setBackground(this, shapeDrawable);
        }
    }

    public void setBadgeCount(long updateItemCount) {
        // Examples: 5 shows "5", 150 shows "99+", and 0 or -3 shows empty text.
        if (updateItemCount > 0 && updateItemCount <= 99) {
            setText(String.valueOf(updateItemCount));
        } else if (updateItemCount > 99) {
            setText("99+");
        }else if(updateItemCount <= 0) {
            setText("");
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        updateBackground(getWidth(), getHeight());
    }

    private final class CircleShape extends OvalShape {
        CircleShape() {
        }

        @Override
        public void draw(Canvas canvas, Paint myPaint) {
            int viewWidth = BadgeView.this.getWidth();
            int viewHeight = BadgeView.this.getHeight();
            // Ignores the shape bounds and uses the view size: radius h/2 in integer pixels, so a
            // view wider than tall gets a circle touching top and bottom.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewHeight / 2, myPaint);
        }
    }


    final class RoundedBackgroundDrawable extends Drawable {

        final Paint paint;

        private RectF bounds;

        RoundedBackgroundDrawable() {
            paint = new Paint();
            paint.setAntiAlias(true);  // set to false to get pixely corners
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);

            if (bounds == null) {
                // Inset by textInset on both sides; the RectF is created once and reused on later
                // bounds changes.
                bounds = new RectF(left + textInset, top, right - textInset, bottom);
            } else {
                bounds.set(left + textInset, top, right - textInset, bottom);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Half of bounds.bottom equals half the height when top is 0, giving fully rounded
            // ends.
            float radius = (float) (bounds.bottom * 0.5);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
