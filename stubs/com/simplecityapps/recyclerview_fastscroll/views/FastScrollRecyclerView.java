// Replacement for the fast-scroll RecyclerView (com.simplecityapps.recyclerview_fastscroll),
// which no registry here serves: a plain RecyclerView.
package com.simplecityapps.recyclerview_fastscroll.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FastScrollRecyclerView extends RecyclerView {

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
