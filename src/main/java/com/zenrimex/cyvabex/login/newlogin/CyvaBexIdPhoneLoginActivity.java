package com.zenrimex.cyvabex.login.newlogin;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.common.collect.util.CollectionUtils;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

import java.util.List;

/**
 * Two-tab pager for login or signup, chosen by the is_login extra. The action bar title follows
 * the selected tab.
 */
public class CyvaBexIdPhoneLoginActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {
    boolean isLogin;
    private ActionBar actionBar;
    private ViewPager viewPager;

    @Override
    protected final String getPageName() {
        return "CyvaBexIdPhoneLoginActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_base_login);
        // The adapter built below reads isLogin in its field initializers, so this must be set
        // before the adapter is created.
        isLogin = getIntent().getBooleanExtra("is_login", false);
        ActionBarUtils.setupActionBar(this,
                isLogin ? getString(R.string.Log_in_with_phone) : getString(R.string.Sign_up_with_phone));
        actionBar = getSupportActionBar();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With a limit of 2 and only two pages, neither page is destroyed when swiping between
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Fragments and titles are index-aligned: position 0 is phone and 1 is CyvaBex ID. The
            // title switch in getPageTitle(int) relies on the same order.
            private List<Fragment> fragments = CollectionUtils.asList(new Fragment[]{
                    isLogin ? new PhoneLoginFragment() : new SignUpFragment(),
                    isLogin ? new CyvaBexIdLoginFragment() : new CyvaBexIdSignupFragment()

            });
            private List<String> titles = CollectionUtils.asList(new String[]{
                    getString(R.string.Phone),
                    getString(R.string.CyvaBex_ID)
            });

            @Override
            public final Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public final int getCount() {
                return fragments.size();
            }

            @Override
            public final CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        viewPager.removeOnPageChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public final void onPageSelected(int position) {
        // actionBar may be null, in which case the title stays as set in onCreate. Positions other
        // than 0 and 1 leave it unchanged.
        if (actionBar != null) {
            if (position == 0) {
                actionBar.setTitle(isLogin ? R.string.Log_in_with_phone : R.string.Sign_up_with_phone);
            } else if (position == 1) {
                actionBar.setTitle(isLogin ? R.string.Log_in_with_cyvabex_id : R.string.Sign_up_with_cyvabex_id);
            }
        }
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {

    }
}
