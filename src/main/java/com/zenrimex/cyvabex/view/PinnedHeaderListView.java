/*
 * List view that draws a section header pinned over its top edge. The header view is never added
 * as a child. onMeasure and onLayout size and place it by hand, updatePinnedHeader asks the
 * adapter which state applies to the first visible row and positions the header, and dispatchDraw
 * paints it over the rows. onLayout calls updatePinnedHeader itself, but refreshes between layouts
 * need an outside call.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    public interface PinnedHeaderAdapter {
        /**
         * Returns 0 to hide the header, 1 to show it at the top, or 2 to let the next section push
         * it up; any other value changes nothing.
         */
        int getPinnedHeaderState(int index);
        void configurePinnedHeader(View header, int position);
    }

    private PinnedHeaderAdapter adapter;
    private View pinnedHeaderView;
    private int pinnedHeaderWidth;
    private int pinnedHeaderHeight;
    /**
     * Read by dispatchDraw. Cleared when the header view is removed or when state 0 applies.
     */
    private boolean pinnedHeaderVisible;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View header) {
        pinnedHeaderView = header;

        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        } else {
            pinnedHeaderVisible = false;
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement PinnedHeaderAdapter, or this cast throws ClassCastException.
        this.adapter = (PinnedHeaderAdapter)adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // Measured with the list's own specs, because as a non-child it gets no other measure
            // pass here.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView != null) {
            // Placed at the top, offset by the left padding, then refreshed for the first visible
            // row.
            pinnedHeaderView.layout(getPaddingLeft(), 0, getPaddingLeft() + pinnedHeaderWidth, pinnedHeaderHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    public final void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeaderView == null) {
            return;
        }
        int state = adapter.getPinnedHeaderState(firstVisibleItem);
        switch (state) {
            case 0: // header gone
                pinnedHeaderVisible = false;
                break;

            case 1: // header visible at the top
                adapter.configurePinnedHeader(pinnedHeaderView, firstVisibleItem);
                // Lays the header out again only when a push-up has moved it off the top.
                if (pinnedHeaderView.getTop() != 0) {
                    pinnedHeaderView.layout(getPaddingLeft(), 0, getPaddingLeft() + pinnedHeaderWidth, pinnedHeaderHeight);
                }
                pinnedHeaderVisible = true;
                break;

            case 2: // header pushed up by the next section
                View firstView = getChildAt(0);
                // With no rows laid out, the header keeps its previous visibility.
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int itemHeight = pinnedHeaderView.getHeight();
                    int y;
                    // When the first row's bottom is above the header's height, the header slides
                    // up by the difference. A bottom of 25 with a 40 px header gives y = -15,
                    // hiding 15 px above the list.
                    if (bottom < itemHeight) {
                        y = (bottom - itemHeight);
                    } else {
                        y = 0;
                    }
                    adapter.configurePinnedHeader(pinnedHeaderView, firstVisibleItem);
                    if (pinnedHeaderView.getTop() != y) {
                        pinnedHeaderView.layout(getPaddingLeft(), y,getPaddingLeft()  + pinnedHeaderWidth,
                                pinnedHeaderHeight + y);
                    }
                    pinnedHeaderVisible = true;
                }
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible) {
            // Drawn after the rows so it sits on top of them.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }
}
