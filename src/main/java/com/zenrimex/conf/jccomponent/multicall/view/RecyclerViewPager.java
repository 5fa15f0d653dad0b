/*
 * Makes a horizontal RecyclerView page through a grid, snapping to whole pages and driving a
 * PageIndicatorView. onScrolled sums every dx into scrolledDistance and the dragging part into
 * dragOffset, and fling only records the horizontal velocity. When scrolling turns idle,
 * onScrollStateChanged picks a 1-based currentPage, scrolls the rest of the way and selects the
 * matching dot. setAdapter needs a GridViewPagerAdapter, and setIndicatorView must be called
 * before items are set or scrolling ends.
 */
package com.zenrimex.conf.jccomponent.multicall.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrimex.conf.jccomponent.multicall.CallRenderModel;
import com.zenrimex.conf.jccomponent.multicall.GridViewPagerAdapter;
import com.cyvabex.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

    public GridViewPagerAdapter adapter;
    private PageIndicatorView indicatorView;

    private float dragOffset = 0;
    private float scrolledDistance = 0;
    private int scrollState = 0;
    private int flingVelocity = 0;
    private int snapThreshold;

    private int pageCount = 0;
    private int currentPage = 1;

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (!(adapter instanceof GridViewPagerAdapter)) {
            throw new RuntimeException("Adapter of JusGridVideoRecyclerView must be instance of GridViewPagerAdapter!");
        }
        this.adapter = (GridViewPagerAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // A third of the width; for example, 900 px wide gives 300 px, the distance a drag must
        // pass to change page.
        snapThreshold = getMeasuredWidth() / 3;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // super.fling is not called, so no fling motion happens; the velocity only biases the snap
        // decision.
        flingVelocity = velocityX;
        return false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // scrolledDistance counts all scrolling, including the snap scroll; dragOffset counts only
        // finger scrolling, and its sign gives the drag direction.
        scrolledDistance += dx;
        if (scrollState == SCROLL_STATE_DRAGGING) {
            dragOffset += dx;
        }

        super.onScrolled(dx, dy);
    }

    @Override
    public void onScrollStateChanged(int state) {
        scrollState = state;

        if (state == SCROLL_STATE_IDLE) {
            // Dragging back, with width 900 and threshold 300: moving from page 3 (1800) to 1500
            // gives ceil(1500/900) = 2, and 1800 - 1500 = 300 is not under 300, so page 2;
            // stopping at 1700 leaves 100 and, without a backward fling, returns to page 3.
            if (dragOffset < 0) {
                currentPage = (int) Math.ceil(scrolledDistance / getWidth());

                if (currentPage * getWidth() - scrolledDistance < snapThreshold && flingVelocity >= 0) {
                    ++currentPage;
                }
            } else {
                // Forward or no drag: moving from page 1 to 400 gives ceil(0.44) + 1 = 2, and 400
                // is not under 300, so page 2; stopping at 200 without a forward fling falls back
                // to page 1. A page past pageCount is clamped to the last page.
                currentPage = (int) Math.ceil(scrolledDistance / getWidth()) + 1;
                if (currentPage <= pageCount) {
                    if (scrolledDistance - (currentPage - 2) * getWidth() < snapThreshold && flingVelocity <= 0) {
                        --currentPage;
                    }
                } else {
                    currentPage = pageCount;
                }
            }

            // The snap scroll moves to the page start; when it ends, the next idle pass has a zero
            // dragOffset and computes the same page with no further distance.
            int expectDistance = (currentPage - 1) * getWidth();
            int scrollDelta = (int) (expectDistance - scrolledDistance);
            this.smoothScrollBy(scrollDelta, 0);

            indicatorView.setSelectedPage(currentPage - 1);

            // Reset so the next gesture starts with no drag or fling bias.
            dragOffset = 0;
            flingVelocity = 0;
        }

    }

    public void setIndicatorView(PageIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setItems(List<CallRenderModel> items) {
        // The indicator is refreshed after the adapter has the new items, so the page count
        // reflects them.
        adapter.setItems(items);
        updatePageIndicator();
    }

    public final void updatePageIndicator() {
        final int newPageCount = adapter.pageCount(adapter.getItemCount());
        // Dots are rebuilt only when the page count changes; the selection and visibility below
        // are applied every time and override the first-dot default.
        if (newPageCount != pageCount) {
            // rebuild one dot per page, the first one selected
            PageIndicatorView indicator = this.indicatorView;
            if (indicator.dots == null) {
                indicator.dots = new ArrayList<>();
            } else {
                indicator.dots.clear();
                indicator.removeAllViews();
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicator.dotSize, indicator.dotSize);
            params.setMargins(indicator.dotMargin, indicator.dotMargin, indicator.dotMargin, indicator.dotMargin);
            for (int i = 0; i < newPageCount; i++) {
                View dot = new View(indicator.context);
                dot.setBackgroundResource(android.R.drawable.presence_invisible);
                indicator.addView(dot, params);
                indicator.dots.add(dot);
            }
            if (indicator.dots.size() > 0) {
                indicator.dots.get(0).setBackgroundResource(R.drawable.indicator_selected);
            }
            // If pages were removed and the pager's page no longer exists, it jumps to the new last
            // page. The offset is reset without scrolling.
            if (newPageCount < pageCount && currentPage > newPageCount) {
                // For example, currentPage 3 with pages dropping from 3 to 2 moves to page 2 and
                // sets scrolledDistance to one width; with zero pages it becomes page 1 with
                // distance 0.
                currentPage = Math.max(1, newPageCount);
                scrolledDistance = (currentPage - 1) * this.getWidth();
            }
        }
        pageCount = newPageCount;
        indicatorView.setSelectedPage(currentPage - 1);
        // With one page or none the indicator is hidden.
        indicatorView.setVisibility(pageCount > 1 ? VISIBLE : GONE);
    }
}
