/*
 * Shows a palette as rows of five DotViews added to this layout. Clicking a dot puts a border on
 * it, clears the others and reports its color through ColorListener. setColors must run before any
 * click, because onClick reads colors and walks the rows it built.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.DotView;

public class ColorSelector extends LinearLayout implements View.OnClickListener {

    public interface ColorListener {
        void onColorSelected(int color);
    }

    /**
     * Also used by onClick to map a row and column back to a palette index.
     */
    private static final int COLOR_COUNT_PER_ROW = 5;
    /**
     * Palette in display order; the index is row * 5 + column.
     */
    private int[] colors;
    private ColorListener colorListener;

    public ColorSelector(Context context) {
        this(context, null);
    }

    public ColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setColors(int[] colors, int curPosition) {
        this.colors = colors;
        int radius = getResources().getDimensionPixelSize(R.dimen.color_palette_radius);
        int size = getResources().getDimensionPixelSize(R.dimen.color_selector_width);
        int len = this.colors.length;
        // Rounds up, so 10 colors give 2 rows and 11 colors give 3 rows.
        int rows = len / COLOR_COUNT_PER_ROW + (len % COLOR_COUNT_PER_ROW == 0 ? 0 : 1);

        DotView activatedDotView = null;
        for (int j = 0; j < rows; j++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            for (int i = 0; i < COLOR_COUNT_PER_ROW; i++) {
                DotView dotView = new DotView(getContext(), this.colors[j * COLOR_COUNT_PER_ROW + i], radius);
                dotView.setLayoutParams(new LayoutParams(size, size));
                // A curPosition outside the palette leaves no dot highlighted.
                if (j * COLOR_COUNT_PER_ROW + i == curPosition) {
                    activatedDotView = dotView;
                }
                dotView.setOnClickListener(this);
                linearLayout.addView(dotView);
            }
            linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(HORIZONTAL);
            addView(linearLayout);
        }

        // Only one dot starts with the border, and it is set after every row exists.
        if (activatedDotView != null) {
            activatedDotView.setImageResource(R.drawable.doodle_select_color_border_shape);
        }
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof DotView) {
            // Stays 0 if the clicked view is not among the rows.
            int selectedColor = 0;
            int len = this.colors.length;
            int rows = len / COLOR_COUNT_PER_ROW + (len % COLOR_COUNT_PER_ROW == 0 ? 0 : 1);
            for (int i = 0; i < rows; i++) {
                LinearLayout linearLayout = (LinearLayout) getChildAt(i);
                for (int j = 0; j < COLOR_COUNT_PER_ROW; j++) {
                    DotView dotView = (DotView) linearLayout.getChildAt(j);
                    if (v == dotView) {
                        dotView.setImageResource(R.drawable.doodle_select_color_border_shape);
                        selectedColor = this.colors[i * COLOR_COUNT_PER_ROW + j];
                    } else {
                        // Resource id 0 clears the border from every dot that was not clicked.
                        dotView.setImageResource(0);
                    }
                }
            }
            // The listener is optional; without one, a click only moves the border.
            if (colorListener != null) {
                colorListener.onColorSelected(selectedColor);
            }
        }
    }
}
