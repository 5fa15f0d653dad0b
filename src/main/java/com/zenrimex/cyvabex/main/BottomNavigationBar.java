/*
 * A horizontal bar of equal-width tabs. Tabs are collected with addTab, and addTabViews then adds
 * their views and click listeners. Each click goes through TabClickListener to selectTab, which
 * moves the selected state and reports to the listener. The selected index starts at -1, meaning
 * no tab is selected.
 */
package com.zenrimex.cyvabex.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationBar extends LinearLayout {

    public interface OnNavigationBarChangeListener {
        void onTabChanged(int index, int lastIndex);

        void onTabReselected(int index);
    }

    private OnNavigationBarChangeListener mListener;

    private int mSelectedIndex = -1;
    public List<TabItem> mTabs = new ArrayList<>();
    public Context mContext;

    public BottomNavigationBar(Context context) {
        super(context);
        init(context);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(HORIZONTAL);
    }

    public final BottomNavigationBar addTab(TabItem tabItem) {
        mTabs.add(tabItem);
        return this;
    }

    public final void addTabViews() {
        for (int i = 0; i < mTabs.size(); i++) {
            // Zero width with weight 1 splits the width evenly; with four tabs each gets a quarter
            // of the bar.
            LayoutParams p = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            p.weight = 1;

            View view = mTabs.get(i).getView(mContext);
            view.setLayoutParams(p);
            // The listener carries index i, so a click selects the tab at the position where it
            // was added.
            view.setOnClickListener(TabClickListener.create(this, i));

            addView(view);
        }
    }

    /**
     * position must be a valid index into mTabs, or the list lookup below throws.
     */
    final void selectTab(int position, boolean fromUserTap) {
        // Fires only when the user taps the tab that is already selected.
        if (fromUserTap && mSelectedIndex == position && mListener != null) {
            mListener.onTabReselected(position);
        }

        // Selecting the current tab again, whether by tap or by setCurrentBar, ends here without
        // calling onTabChanged.
        if (mSelectedIndex == position) {
            return;
        }
        int beforeIndex = mSelectedIndex;

        TabItem tab = mTabs.get(position);
        // A tab that is not selectable still notifies the listener
        if (tab.selectable) {
            // With nothing selected yet (-1), there is no previous view to clear.
            if (mSelectedIndex != -1) {
                mTabs.get(mSelectedIndex).getView(mContext).setSelected(false);
            }
            tab.getView(mContext).setSelected(true);
            // For a non-selectable tab mSelectedIndex stays unchanged; tapping non-selectable tab
            // 3 while tab 1 is selected reports onTabChanged(3, 1) and leaves tab 1 selected.
            mSelectedIndex = position;
        }

        if (mListener != null) {
            // On the first selection, lastIndex is -1.
            mListener.onTabChanged(position, beforeIndex);
        }
    }

    public void setOnNavigationBarChangeListener(OnNavigationBarChangeListener listener) {
        this.mListener = listener;
    }

    public void setCurrentBar(int barId) {
        // false means no onTabReselected callback is made, even if barId is already selected.
        selectTab(barId, false);
    }

}
