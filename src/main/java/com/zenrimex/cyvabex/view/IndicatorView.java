/*
 * Row of dot indicators drawn from two circle bitmaps, one in the normal colour and one in the
 * selected colour. The constructor fixes the colours, radius and spacing from attributes.
 * setIndicatorCount must be called before the first draw, because dispatchDraw creates the dot
 * ImageViews only while the layout has no children. setIndicatorState then swaps bitmaps to mark
 * one dot.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvabex.R;

public class IndicatorView extends LinearLayout {
    /**
     * Number of dots, read by onMeasure for the wrap width and by dispatchDraw when it builds the
     * children.
     */
    private int indicatorCount = 0;
    private int indicatorRadius;
    private int indicatorInterval;
    private int normalColor;
    private int selectColor;
    private int currentIndex = 0;
    private Bitmap normalBitmap;
    private Bitmap selectBitmap;
    private int bitmapWidth;
    private int bitmapHeight;

    public IndicatorView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.IndicatorView);
        // The default of 8 is taken as pixels, not dp.
        indicatorInterval = typedArray.getDimensionPixelOffset(R.styleable.IndicatorView_indicatorInterval, 8);
        normalColor = typedArray.getColor(R.styleable.IndicatorView_normalColor, Color.LTGRAY);
        selectColor = typedArray.getColor(R.styleable.IndicatorView_selectColor, Color.GRAY);
        // Read as a plain integer rather than a dimension, so the radius is in raw pixels and each
        // dot bitmap is twice this on a side.
        indicatorRadius = typedArray.getInteger(R.styleable.IndicatorView_indicatorRadius, 8);
        typedArray.recycle();
        normalBitmap = createDotBitmap(normalColor);
        selectBitmap = createDotBitmap(selectColor);
        bitmapWidth = normalBitmap.getWidth();
        bitmapHeight = normalBitmap.getWidth(); //appear circle
    }

    public IndicatorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setIndicatorCount(int indicatorCount) {
        this.indicatorCount = indicatorCount;
    }

    /**
     * Gives the selected bitmap only to the child at index. An index outside the child range
     * leaves every dot normal, and every child must be an ImageView.
     */
    public void setIndicatorState(int index) {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (i == index)
                ((ImageView) (this.getChildAt(i))).setImageBitmap(selectBitmap);
            else
                ((ImageView) (this.getChildAt(i))).setImageBitmap(normalBitmap);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            // The wrap width allows one interval after every dot, matching the right margin each
            // dot gets. A radius of 8 gives 16 px dots, so 5 dots with an interval of 8 need (16 +
            // 8) * 5 = 120 px.
            widthSize = (bitmapWidth + indicatorInterval) * indicatorCount;
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = bitmapHeight;
        }

        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dots are built lazily on the first draw. If any children already exist nothing is added,
        // so raising the count afterwards adds no dots.
        if (this.getChildCount() < indicatorCount) {
            if (this.getChildCount() == 0) {
                for (int i = 0; i < indicatorCount; i++) {
                    ImageView indicator = new ImageView(this.getContext());
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    p.width = normalBitmap.getWidth();
                    p.height = normalBitmap.getHeight();
                    p.rightMargin = indicatorInterval;
                    indicator.setImageBitmap(normalBitmap);
                    indicator.setLayoutParams(p);
                    this.addView(indicator);
                }
                // currentIndex starts at 0, so the first dot starts out selected.
                this.setIndicatorState(currentIndex);
            }
        }
        super.dispatchDraw(canvas);
    }

    private Bitmap createDotBitmap(int color) {
        // Draws an anti-aliased filled circle centred in a transparent ARGB bitmap of 2r by 2r.
        Bitmap bitmap = Bitmap.createBitmap(indicatorRadius * 2, indicatorRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawCircle(indicatorRadius, indicatorRadius, indicatorRadius, paint);
        return bitmap;
    }
}
