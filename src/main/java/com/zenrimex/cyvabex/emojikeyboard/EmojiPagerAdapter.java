/*
 * Shows prebuilt RecyclerViews as ViewPager pages, adding and removing the same view objects
 * instead of creating new ones.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class EmojiPagerAdapter extends PagerAdapter {
    private List<RecyclerView> pages;

    EmojiPagerAdapter(List<RecyclerView> pages) {
        this.pages = pages;
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so a match is by identity.
        return arg0 == arg1;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the stored view so the same instance can be added again later.
        container.removeView(pages.get(position));
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

}
