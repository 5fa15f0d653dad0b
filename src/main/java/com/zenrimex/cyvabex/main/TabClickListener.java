/*
 * Binds a single tab index to its bar, so a click on that tab's view calls selectTab with
 * fromUserTap true, which allows the reselect callback.
 */
package com.zenrimex.cyvabex.main;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {

    public static View.OnClickListener create(BottomNavigationBar navigationBar, int tabIndex) {
        return new TabClickListener(navigationBar, tabIndex);
    }

    private final BottomNavigationBar mBar;

    private final int mTabIndex;

    private TabClickListener(BottomNavigationBar bar, int index) {
        mBar = bar;
        mTabIndex = index;
    }

    @Override
    public final void onClick(View v) {
        mBar.selectTab(mTabIndex, true);
    }
}
