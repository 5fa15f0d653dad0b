/*
 * Base for the main screen's tab fragments. It keeps the shared toolbar in step with the user's
 * profile, premium state and theme dots, and passes toolbar menu actions to the host activity.
 * onViewCreated registers the fragment with EventBus, PremiumManager and PlusManager, and
 * onDestroyView removes it from all three, so events reach it only while its view exists.
 * setupToolbarMenu picks a menu by tab index and createTab builds the fragment for an index, both
 * using the same numbering. Menu and avatar clicks act only when the host is MainActivity.
 */
package com.zenrimex.cyvabex.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.AddFriendsActivity;
import com.zenrimex.cyvabex.CallsFragment;
import com.zenrimex.cyvabex.ChooseUserActivity;
import com.zenrimex.cyvabex.FriendsFragment;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.MessageFragment;
import com.zenrimex.cyvabex.RateUsHelper;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.data.DotEvents;
import com.zenrimex.cyvabex.data.UsernameChangedEvent;
import com.zenrimex.cyvabex.gesture.GestureConfig;
import com.zenrimex.cyvabex.plus.PlusManager;
import com.zenrimex.cyvabex.plus.PremiumManager;
import com.zenrimex.cyvabex.plus.ToggleListener;
import com.zenrimex.cyvabex.settings.ThemeActivity;
import com.zenrimex.cyvabex.tax.activity.NotificationListFragment;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;

import global.juscall.android.main.DialpadActivity;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseTabFragment extends BaseFragment
        implements Toolbar.OnMenuItemClickListener, ToggleListener {

    /**
     * These fields are filled by BaseTabFragment_ViewBinding when BaseFragment binds the view.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.iv_toolbar_avatar)
    AvatarView userAvatar;

    @BindView(R.id.iv_toolbar_avatar_dot)
    ImageView avatarDot;

    @BindView(R.id.iv_toolbar_premium)
    ImageView avatarPremium;

    /**
     * Subclasses that show a list override this so updateListPadding can pad it; null means there
     * is no list to pad.
     */
    public RecyclerView getRecyclerView() { return null; }

    /**
     * Remembers the last requested padding so onViewCreated can apply it again to a newly created
     * list.
     */
    private boolean hasBottomPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs first so the views are bound before the avatar, dots and premium badge below are
        // updated.
        super.onViewCreated(view, savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        PremiumManager.addListener(this);
        PlusManager.addListener(this);
        updateAvatar();
        refreshThemeDots();
        // The premium badge is always hidden in the kids channel and otherwise shows only for
        // premium users; onToggle applies the same rule.
        avatarPremium.setVisibility(JApplication.isKidsChannel() ? View.GONE : PremiumManager.isPremium(JApplication.instance) ? View.VISIBLE : View.GONE);
        updateListPadding(hasBottomPadding);
    }

    @Override
    public void onDestroyView() {
        // Unregistering happens before the base class closes the Realm instance.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        PremiumManager.removeListener(this);
        PlusManager.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Top padding is always 8dp. Bottom padding is 82dp when hasBottomPadding is true and 8dp
     * otherwise, so true puts dpToPx(82) pixels at the bottom.
     */
    public final void updateListPadding(boolean hasBottomPadding) {
        this.hasBottomPadding = hasBottomPadding;

        if (getRecyclerView() != null) {
            final float defaultBottomPadding = hasBottomPadding ? 82.0F : 8.0F;
            getRecyclerView().setPadding(0, DensityUtil.dpToPx(8.0F), 0, DensityUtil.dpToPx(defaultBottomPadding));
        }
    }

    /**
     * Opens or closes the host's start drawer. Does nothing when the fragment is detached or the
     * host is not MainActivity.
     */
    @OnClick(R.id.iv_toolbar_avatar)
    void showDrawerLayout() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.drawerLayout.isDrawerOpen(Gravity.START)) {
                mainActivity.drawerLayout.closeDrawers();
            } else {
                mainActivity.drawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsernameChanged(UsernameChangedEvent holder) {
    }

    /**
     * Only changes to thumbnailUrl or thumbnailLocal redraw the avatar; other profile properties
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileRefreshedEvent(ProfileManager.ProfileSyncEvent event) {
        if (event.properties.has("thumbnailUrl") || event.properties.has("thumbnailLocal")) {
            updateAvatar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangedEvent(ProfileManager.ProfileUpdateEvent event) {
        if (event.properties.has("thumbnailUrl") || event.properties.has("thumbnailLocal")) {
            updateAvatar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRateDotChanged(DotEvents.RateDotChanged holder) {
        refreshThemeDots();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeDotChanged(DotEvents.ThemeDotChanged holder) {
        refreshThemeDots();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeDotChanged(DotEvents.ThemeUpdated holder) {
        refreshThemeDots();
    }

    /**
     * Returns true only for a handled item. Returns false when the fragment is detached, the host
     * is not MainActivity, or the id is not one listed here.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        boolean ret = false;
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return ret;
        }
        if (!(activity instanceof MainActivity)) {
            return ret;
        }
        if (item.getItemId() == R.id.action_add_friends) {
            MainActivity mainActivity = (MainActivity) activity;
            Intent intent = new Intent(mainActivity, AddFriendsActivity.class);
            intent.putExtra("scenario", 1);
            mainActivity.startActivity(intent);
            ret = true;
        } else if (item.getItemId() == R.id.action_search) {
            ((MainActivity) activity).onSearch(null);
            ret = true;
        } else if (item.getItemId() == R.id.action_camera) {
            ((MainActivity) activity).onCamera();
            ret = true;
        } else if (item.getItemId() == R.id.action_ad) {
            MainActivity mainActivity = (MainActivity) activity;
            JApplication.instance.getDataHelper();
            new GestureConfig.Builder()
                    .setMode(2)
                    .needVerify()
                    .needUnlock()
                    .setEnabled(true)
                    .setLevel(1)
                    .setPattern("main_gesture");
            Analytics.refresh();
            UmengAnalytics.onEvent((Context) mainActivity, "main_gesture_ad", (String) null);
            ret = true;
        } else if (item.getItemId() == R.id.action_message) {
            MainActivity mainActivity = (MainActivity) activity;
            if (JApplication.isKidsChannel()) {
                ChooseUserActivity.startIm(mainActivity);
            } else {
                ChooseUserActivity.startIm(mainActivity);
            }
            ret = true;
        } else if (item.getItemId() == R.id.action_call) {
            MainActivity mainActivity = (MainActivity) activity;
            if (JApplication.isKidsChannel()) {
                ChooseUserActivity.startSendInvite(mainActivity, -1);
            } else {
                ChooseUserActivity.startSendInvite(mainActivity, -1);
            }
            ret = true;
        } else if (item.getItemId() == R.id.action_dialpad) {
            MainActivity mainActivity = (MainActivity) activity;
            DialpadActivity.start(mainActivity);
            ret = true;
        }
        return ret;
    }

    /**
     * Called by PremiumManager and PlusManager when their state changes, and re-evaluates the
     * premium badge.
     */
    @Override
    public void onToggle(boolean newValue) {
        avatarPremium.setVisibility(JApplication.isKidsChannel() ? View.GONE : PremiumManager.isPremium(JApplication.instance) ? View.VISIBLE : View.GONE);
    }

    public void onTabVisible() {
    }

    /**
     * Shows the thumbnail by URL or local path, with a light gray colour and a placeholder
     * drawable passed along. If the profile name is empty, the MtcUeDb user name is used instead.
     */
    private void updateAvatar() {
        ProfileManager pm = ProfileManager.getInstance();
        String nickName = pm.getUserName();
        userAvatar.setAvatarWithColor(
                pm.getThumbnailUrl(),
                pm.getThumbnailLocal(),
                TextUtils.isEmpty(nickName) ? MtcUeDb.Mtc_UeDbGetUserName() : nickName,
                Color.parseColor("#ffdedede"),
                R.drawable.ic_avatar_placeholder_small);
    }

    /**
     * Index 3 gets the friends menu, 1 the new-call menu and 0 the new-message menu. Any other
     * index, including 2, gets the ad menu.
     */
    protected final void setupToolbarMenu(int tabIndex) {
        int menuId;
        if (tabIndex == 3) {
            menuId = R.menu.action_friends;
        } else if (tabIndex == 1) {
            menuId = R.menu.action_new_call;
        } else if (tabIndex == 0) {
            menuId = R.menu.action_new_message;
        } else {
            menuId = R.menu.action_ad;
        }
        toolbar.inflateMenu(menuId);
        toolbar.setOnMenuItemClickListener(this);
        Menu menu = toolbar.getMenu();
        ActionBarUtils.tintMenu(menu);

        // The ad item is hidden in every menu that contains it.
        MenuItem adItem = menu.findItem(R.id.action_ad);
        if (adItem != null) {
            adItem.setVisible(false);
        }

        // The kids channel also loses the dial pad item.
        if (JApplication.isKidsChannel()) {
            MenuItem dialpadItem = findMenuItem(R.id.action_dialpad);
            if (dialpadItem != null) {
                dialpadItem.setVisible(false);
            }
        }
    }

    protected final MenuItem findMenuItem(int menuId) {
        return toolbar.getMenu().findItem(menuId);
    }

    /**
     * Index 0 gives the message tab, 1 calls, 2 the notification list and 3 friends; any other
     * index throws.
     */
    public static BaseTabFragment createTab(int index) {
        if (index == 3) {
            return new FriendsFragment();
        } else if (index == 1) {
            return new CallsFragment();
        } else if (index == 0) {
            return MessageFragment.newInstance();
        } else if (index == 2) {
            return NotificationListFragment.updateAvatar();
        }

        throw new RuntimeException("Unknown tab index " + index);
    }

    private void refreshThemeDots() {
        ThemeActivity.needThemeUpdate(getContext());
        RateUsHelper.isLoginValid();
        RateUsHelper.shouldShowRateUs(getContext());
        avatarDot.setVisibility(View.GONE);
    }
}
