/*
 * Draws an image clipped to a rounded rectangle, optionally with a dark gradient strip along the
 * bottom edge. When progress display is on, it also draws a translucent dark overlay that shrinks
 * upward as progress rises, with a centred percentage label. The corner radius and the gradient
 * flag are read from XML attributes once, in the constructor. setProgress and setProgressVisible
 * change state and schedule a redraw, and onDraw reads that state on every frame.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenrimex.cyvabex.util.DensityUtil;
import com.cyvabex.R;

public class ProgressImageView extends AppCompatImageView {

    private Path clipPath = new Path();
    private RectF clipRectF = new RectF();
    private float cornerRadius = 0;
    private LinearGradient gradient;
    private Paint paint;
    private Rect progressRect;
    private Rect textBounds = new Rect();
    private boolean shaderEnabled = false;

    private int progress;
    private boolean progressVisible;
    private int callLogId;

    public ProgressImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Forces software rendering for this view, so the path clip in onDraw is applied on a
        // software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressImageView);
        cornerRadius = array.getDimensionPixelSize(R.styleable.ProgressImageView_cornerRadius, 0);
        shaderEnabled = array.getBoolean(R.styleable.ProgressImageView_shaderEnabled, false);
        array.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtil.dpToPx(16));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save/restore pair around the whole method undoes the rounded clip, so it does not
        // carry over into drawing done after this view.
        canvas.save();
        clipPath.reset();
        // The path is rebuilt on every frame from the measured size, so a size change takes effect
        // on the next draw.
        clipRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.addRoundRect(clipRectF, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);

        super.onDraw(canvas);

        if (shaderEnabled) {
            // The gradient and its rectangle are built on the first draw that has the shader
            // enabled, using the size at that moment, and are reused after that.
            if (gradient == null || progressRect == null) {
                int w = getWidth();
                int h = getHeight();
                // The gradient runs vertically over the bottom 26 dp, from fully transparent at
                // the top to mostly opaque black at the bottom edge.
                gradient = new LinearGradient(0, h - DensityUtil.dpToPx(26), 0, h,
                        Color.parseColor("#00000000"),
                        Color.parseColor("#8c000000"),
                        Shader.TileMode.REPEAT);
                progressRect = new Rect(0, h - DensityUtil.dpToPx(26), w, h);
            }
            paint.setShader(gradient);
            canvas.drawRect(progressRect, paint);
            // The shader is cleared so the plain colour fills in the progress branch are not drawn
            // through the gradient.
            paint.setShader(null);
        }

        if (progressVisible) {
            paint.setColor(Color.parseColor("#70000000"));
            // Integer maths with no clamping: with height 200 and progress 25, the overlay covers
            // y 0 to 150 and leaves the bottom 50 px uncovered. Progress above 100 gives a
            // negative bottom edge.
            canvas.drawRect(0, 0, getWidth(), getHeight() - getHeight() * progress / 100, paint);
            // A fully transparent fill, so this rectangle leaves the image below unchanged.
            paint.setColor(Color.parseColor("#00000000"));
            canvas.drawRect(0, getHeight() - getHeight() * progress / 100, getWidth(), getHeight(), paint);
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setStrokeWidth(2);
            textBounds.setEmpty();
            String progressString = getProgressText();
            paint.getTextBounds(progressString, 0, progressString.length(), textBounds);
            // x centres the text using its measured bounds width. y is the baseline, so the text
            // sits just above the vertical centre.
            canvas.drawText(progressString, getWidth() / 2 - textBounds.width() / 2, getHeight() / 2, paint);
        }

        canvas.restore();
    }

    private String getProgressText() {
        StringBuilder sb = new StringBuilder();
        sb.append(progress);
        sb.append("%");
        return sb.toString();
    }

    /**
     * The id is only stored. Unlike the other setters, it does not trigger a redraw.
     */
    public void setCallLogId(int callLogId) {
        if (this.callLogId != callLogId) {
            this.callLogId = callLogId;
        }
    }

    /**
     * postInvalidate lets this be called off the UI thread. A redraw is requested only when the
     * value actually changes.
     */
    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public void setProgressVisible(boolean progressVisible) {
        if (this.progressVisible != progressVisible) {
            this.progressVisible = progressVisible;
            postInvalidate();
        }
    }
}
