/*
 * Serves a fixed list of fragments to a ViewPager by position, with the page count equal to the
 * list size.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public final class EmojiFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public EmojiFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // FragmentPagerAdapter detaches the fragment here rather than removing it, so the instance
        // is kept for when the page returns.
        super.destroyItem(container, position, object);
    }

}
