/*
 * Presenter for a video grid that forwards list changes to its view and keeps the column count in
 * step with the item count. Each insert, removal or full refresh recomputes the span count first,
 * so onColumnsChanged reaches the view before the item notification; plain item changes skip that
 * step. isListFull caps the list size by mode.
 */
package com.zenrimex.conf.jccomponent.base.video;

import com.zenrimex.conf.jccomponent.model.VideoItem;
import com.zenrimex.conf.jccomponent.util.Preconditions;
import com.zenrimex.conf.jccomponent.base.meeting.ListPresenter;

public abstract class GridPresenter<V extends Callbacks.LayoutListener, T extends VideoItem> extends ListPresenter<T> {

    protected V view2;
    protected int mode;
    protected int spanCount;

    /**
     * view must be non-null. The view receives this presenter through accept before any
     * subclass constructor has run. mode starts at 2.
     */
    public GridPresenter(V view) {
        super(view);

        view2 = Preconditions.requireNonNull(view);
        mode = 2;
        view2.accept(this);
    }

    @Override
    protected final void refreshView() {
        updateSpanCount(items.size());
        view2.onItemsChanged();
    }

    @Override
    protected final void onItemInserted(int position) {
        updateSpanCount(items.size());
        view2.onItemInserted(position);
    }

    @Override
    protected final void onItemRemoved(int position) {
        updateSpanCount(items.size());
        view2.onItemRemoved(position);
    }

    @Override
    protected final void onItemChanged(int position) {
        view2.onItemChanged(position);
    }

    // true once the item count exceeds the limit of the current mode
    @Override
    protected final boolean isListFull() {
        boolean full = true;
        int size = items.size();
        // Limits per mode: mode 0 allows no items, mode 1 allows 3 and mode 2 allows 15; any other
        // mode is never full. For example, in mode 2 with 16 items the list is full.
        switch (mode) {
            case 0:
                if (size <= 0) {
                    full = false;
                }
                break;
            case 1:
                if (size <= 3) {
                    full = false;
                }
                break;
            case 2:
                if (size <= 15) {
                    full = false;
                }
                break;
            default:
                full = false;
                break;
        }
        return full;
    }

    protected void updateSpanCount(int itemCount) {
        // Bands: 0 to 2 items give 1 column, 3 to 6 give 2, 7 to 12 give 3, and 13 or more give 4.
        int spanCount = 0;

        if (itemCount > 12) {
            spanCount = 4;
        } else if (itemCount > 6) {
            spanCount = 3;
        } else if (itemCount > 2) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }

        // The field starts at 0, so the first call always reports a column count. After that, the
        // view hears only real changes: going from 6 to 7 items reports 3, but going from 7 to 8
        // reports nothing.
        if (spanCount != this.spanCount) {
            this.spanCount = spanCount;
            view2.onColumnsChanged(spanCount);
        }
    }
}
