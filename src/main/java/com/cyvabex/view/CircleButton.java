/*
 * Draws a round button entirely in onDraw: a filled circle, an optional ring, the content
 * description as a caption, and then the image through the inherited drawing. Each setter stores a
 * colour and invalidates, and drawableStateChanged invalidates too, so changes in the enabled,
 * pressed or selected state redraw the fill. The turning inherited from CallMenuButton rotates the
 * whole view, so the circle and caption turn together with the icon.
 */
package com.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A round call button: a filled circle whose colour follows the state (disabled, pressed,
 * selected, normal), an optional ring, and the icon on top. A content description is drawn as
 * the button's word, in white under the icon, which then moves up.
 */
public class CircleButton extends CallMenuButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One pixel per dp, so the ring is 1dp wide, e.g. 3px on a screen of density 3.
     */
    private final float strokeWidth;
    private int normalColor;
    private int pressedColor;
    private int selectedColor;
    private int disabledColor;
    private int strokeColor;
    private int disabledStrokeColor;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        // Scaled density makes the caption 10sp, following the user's font size.
        wordPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBackgroundNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setBackgroundPressedColor(int color) {
        pressedColor = color;
        invalidate();
    }

    public void setBackgroundSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setBackgroundDisabledColor(int color) {
        disabledColor = color;
        invalidate();
    }

    public void setStroke(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setDisabledStroke(int color) {
        disabledStrokeColor = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The fill depends on the view state, so without this a press would not repaint.
        invalidate();
    }

    /**
     * A state whose colour was never set (0) falls back to the normal colour.
     */
    private int fillColor() {
        // Disabled wins over pressed, and pressed over selected; a disabled button that is pressed
        // gets disabledColor.
        int color = !isEnabled() ? disabledColor : isPressed() ? pressedColor : isSelected() ? selectedColor : normalColor;
        return color != 0 ? color : normalColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the smaller side: a 120x80 view gets radius 40 centred at (60, 40).
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor());
        canvas.drawCircle(cx, cy, radius, paint);
        int ring = isEnabled() ? strokeColor : disabledStrokeColor;
        if (ring != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(ring);
            // Inset by half the stroke so the ring stays inside the filled edge: radius 40 with
            // stroke 3 gives 38.5.
            canvas.drawCircle(cx, cy, radius - strokeWidth / 2, paint);
        }
        CharSequence word = getContentDescription();
        // Save and restore keep the caption's translation from outlasting this draw.
        canvas.save();
        if (word != null) {
            // The baseline sits radius/2 below the centre and the icon moves up radius/4; with
            // radius 40 that is 20 down and 10 up.
            canvas.drawText(word.toString(), cx, cy + radius / 2, wordPaint);
            canvas.translate(0, -radius / 4);
        }
        // Drawn after the circle and ring, so the icon appears on top of them.
        super.onDraw(canvas);
        canvas.restore();
    }
}
