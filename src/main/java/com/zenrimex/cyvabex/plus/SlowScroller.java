/*
 * Makes every scroll animation take the same time, for example when paging between views.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.widget.Scroller;

// Scroller that always uses a fixed 500 ms duration.
public final class SlowScroller extends Scroller {
    public SlowScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored.
        super.startScroll(startX, startY, dx, dy, 500);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form is overridden as well, so it also does not fall back to the
        // default duration.
        super.startScroll(startX, startY, dx, dy, 500);
    }
}
