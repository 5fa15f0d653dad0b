package com.zenrimex.cyvabex;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.zenrimex.cyvabex.banner.BannerManager;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.call2.LocalPushHelper;
import com.zenrimex.cyvabex.call2.LoginInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.RatingDialogHelper;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.call2.VersionChecker;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.data.ContainerHolder;
import com.zenrimex.cyvabex.data.MessageInfoEvent;
import com.zenrimex.cyvabex.data.ModelHolder;
import com.zenrimex.cyvabex.data.UnusedHolderL;
import com.zenrimex.cyvabex.data.UnusedHolderM;
import com.zenrimex.cyvabex.data.UnusedHolderP;
import com.zenrimex.cyvabex.data2.FriendUtils;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.RecommendContact;
import com.zenrimex.cyvabex.data2.SuggestedContactHelper;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.db.WebCallLog;
import com.zenrimex.cyvabex.discover.DiscoverFragment;
import com.zenrimex.cyvabex.discover.DiscoverGameActivity;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.hmspush.HmsPushManager;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.login.AddProfileActivity;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.login.PasswordActivity;
import com.zenrimex.cyvabex.main.BottomNavigationBar;
import com.zenrimex.cyvabex.main.TabItem;
import com.zenrimex.cyvabex.main.TextBadge;
import com.zenrimex.cyvabex.message.CallConversation;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogManager2;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.message.ConversationManager2;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.plus.MembershipActivity;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumManager;
import com.zenrimex.cyvabex.plus.ToggleListener;
import com.zenrimex.cyvabex.session.ImSessionHelper;
import com.zenrimex.cyvabex.settings.GeneralActivity;
import com.zenrimex.cyvabex.settings.RingtonesActivity;
import com.zenrimex.cyvabex.settings.SettingsHelper;
import com.zenrimex.cyvabex.settings.SoundsActivity;
import com.zenrimex.cyvabex.settings.ThemeActivity;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.tax.activity.CompanyListActivity;
import com.zenrimex.cyvabex.tax.activity.NotificationListFragment;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.ui.boomerang.BoomerangGuideDialog;
import com.zenrimex.cyvabex.ui.group.GroupListActivity;
import com.zenrimex.cyvabex.util.AmazonChannel;
import com.zenrimex.cyvabex.util.CrashReporter;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;
import com.umeng.onlineconfig.OnlineConfigAgent;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main tabbed screen shown after login. onCreate registers it as login, premium and bottom-bar
 * listener, and as an EventBus subscriber, but only when a user is logged in. onDestroy removes
 * these registrations and releases the Realm result sets.
 */
public class MainActivity extends BaseActionBarActivity implements
        com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler, BottomNavigationBar.OnNavigationBarChangeListener, ToggleListener,
        LoginManager.StateListener {

    /**
     * The list position is the pager page index. The kids channel gets three tabs (3, 1, 0) and
     * the rest get four (0 to 3). getFriendsFragment reads position 3 and onTabChanged casts
     * position 2 directly, so reordering this list changes what those lookups return.
     */
    List<Fragment> tabFragments = JApplication.isKidsChannel() ? com.d.a.a.a.a(new Fragment[]{
            BaseTabFragment.createTab(3),
            BaseTabFragment.createTab(1),
            BaseTabFragment.createTab(0)}) : com.d.a.a.a.a(new Fragment[]{
            BaseTabFragment.createTab(0),
            BaseTabFragment.createTab(1),
            BaseTabFragment.createTab(2),
            BaseTabFragment.createTab(3)});
    private ViewPager viewPager;
    private ProgressDialog progressDialog;
    private TextView nameView;
    private AvatarView avatarView;
    private ImageView premiumView;
    private MenuItem rateUsMenuItem;
    /**
     * Static, so it is shared by every instance. It is set in onResume and cleared in onPause.
     * Login-state toasts and the shared-profile callback read it to decide whether to act now or
     * defer.
     */
    public static boolean isForeground;
    /**
     * Runs the delayed drawer actions, the back-press tab reset and the profile refresh. onPause
     * removes only the profile message.
     */
    Handler handler = new RefreshHandler(this);
    public DrawerLayout drawerLayout;
    private BottomNavigationBar bottomNavigationBar;
    private TextBadge friendsTab;
    private TextBadge imTab;
    private TextBadge callsTab;
    public TextBadge notificationTab;
    private Realm realm;
    private RealmResults<Conversation> friendRequestResults;
    private RealmResults<CallConversation> messageResults;
    private RealmResults<WebCallLog> callResults;
    private RealmResults<RecommendContact> suggestedContacts;
    /**
     * Set when the shared-profile lookup finishes while the activity is in the background.
     * onResume then opens the profile once and clears it.
     */
    boolean shareInfoPending;
    Person sharedCyvabexInfo;
    private ViewGroup bannerLayout;

    ViewGroup bannerAdLayout;

    private ImageView bannerImage;

    /**
     * The last count the server returned. It stays 0 until the first successful request and is
     * added into the launcher badge total.
     */
    public int unreadNotificationCount = 0;

    /**
     * Uses MAIN plus LAUNCHER like a launcher tap. The tab_index extra is what stops onCreate from
     * finishing a non-root instance started this way.
     */
    public static void startWithTab(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index", tab);
        context.startActivity(intent);
    }

    /**
     * Same as startClearTop: opens tab 1 with no extras.
     */
    public static void startDefault(Context context) {
        startClearTopWithExtras(context, null);
    }

    public static void startClearTop(Context context) {
        startClearTopWithExtras(context, null);
    }

    public static void startWithExtras(Context context, Bundle extras) {
        startClearTopWithExtras(context, extras);
    }

    /**
     * tab_index 1 is put before the extras, so an extras bundle carrying its own tab_index
     * overrides it.
     */
    private static void startClearTopWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tab_index", 1);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Carries no tab_index. onCreate therefore falls back to tab 0 and onNewIntent to tab 1 before
     * handling the link.
     */
    public static void startFromUri(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_from_uri", uri);
        context.startActivity(intent);
    }


    private com.anjlab.android.iab.v3.BillingProcessor activityResultHandler;
    private PremiumDialog membershipResultHandler;

    @Override
    protected final String getPageName() {
        return "MainActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When another activity already roots the task, a plain launcher intent without tab_index,
        // or an action starting with com.facebook., finishes this copy at once. The existing task
        // is left as it is.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)
                    && !intent.hasExtra("tab_index")) {
                finish();
                return;
            }
            if (intentAction != null && intentAction.startsWith("com.facebook.")) {
                finish();
                return;
            }
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent1 = new Intent();
        intent1.setComponent(new ComponentName("com.aidl.server", "com.aidl.server.IRemoteService"));
        Intent intent = getIntent();
        // Local push taps are counted with their id, which is -1 if missing. Below Lollipop the
        // extra text is also shown as a toast.
        if (intent.hasExtra("local_push_extra")) {
            int id = intent.getIntExtra("local_push_message_id", -1);
            String name = "local_push_clicked";
            new EventBuilder().put("Id", id);
            Analytics.refresh();
            UmengAnalytics.onEvent(this, name, String.valueOf(id));
            if (!SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                String extra = intent.getStringExtra("local_push_extra");
                if (!TextUtils.isEmpty(extra)) {
                    Toasts.showToast(getApplicationContext(), extra);
                }
            }
        }

        // Negative states show a non-cancelable error dialog and skip all setup. Views, the Realm
        // and listeners then stay null or unregistered. State 19 clears the login instead. Any
        // other state sets up the screen only when a user id is stored.
        int loginState = LoginManager.getState();

        switch (loginState) {
            case -4:
                showErrorDialog(getString(R.string.System_files_are_missing));
                break;
            case -3:
                showErrorDialog(getString(R.string.Please_disconnect_with_computer));
                break;
            case -2:
                showErrorDialog(getString(R.string.Unknown_error));
                break;
            case -1:
                showErrorDialog(getString(R.string.The_device_is_not_supported));
                break;
            case 19:
                clearNotifications();
                break;
            default:
                final String id = LoginManager.getLoginedUser();
                if (id != null) {
                    VersionChecker.fetchOnlineConfig();
                    LocalPushHelper.stopLocalPush(JApplication.instance);
                    final MainActivity activity = this;
                    setContentView(R.layout.activity_main);
                    viewPager = (ViewPager) findViewById(R.id.viewPager);
                    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                    final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                    final Menu menu = navigationView.getMenu();
                    // The rate entry is dropped on the xiaomi channel. refreshRateDot handles a
                    // missing item.
                    if (TextUtils.equals(ActionBarUtils.getMetaData(this, "UMENG_CHANNEL"), "xiaomi")) {
                        menu.removeItem(R.id.nav_rate_us_five);
                    }

                    menu.removeItem(R.id.nav_cyvabex_plus);

                    // Accounts with the user_admin role do not get the related-company entry.
                    if (TextUtils.equals(JApplication.instance.getTaxHelper().getUserType(), "user_admin")) {
                        menu.removeItem(R.id.nav_related_company);
                    }
                    final View headerView = navigationView.getHeaderView(0);
                    headerView.findViewById(R.id.nav_header_layout).setOnClickListener(
                            MainActivityClickListener2.create(this));
                    nameView = (TextView) headerView.findViewById(R.id.nav_name);
                    avatarView = (AvatarView) headerView.findViewById(R.id.nav_avatar);
                    premiumView = (ImageView) headerView.findViewById(R.id.nav_premium);
                    premiumView.setVisibility(View.GONE);
                    refreshProfileHeader();
                    String number = MtcUeDb.Mtc_UeDbGetUserName();
                    TextView tvId = (TextView) headerView.findViewById(R.id.nav_mobile_number);
                    tvId.setText(TextUtils.isEmpty(number) ? MtcUeDb.Mtc_UeDbGetUserName() : number);
                    navigationView.setItemIconTintList(null);
                    // Each action runs 250 ms after the selection on handler rather than inline.
                    // Returning true keeps the tapped item shown as selected.
                    navigationView.setNavigationItemSelectedListener(
                            menuItem -> {
                                activity.drawerLayout.closeDrawers();
                                final int itemId = menuItem.getItemId();
                                activity.handler.postDelayed(
                                        () -> {
                                            if (itemId == R.id.nav_memories) {
                                                RecollectionListActivity.start(activity);
                                            } else if (itemId == R.id.nav_groups) {
                                                GroupListActivity.start(activity);
                                            } else if (itemId == R.id.nav_boomerang) {
                                                new BoomerangGuideDialog().show(activity.getSupportFragmentManager(), "BoomerangGuideDialog");
                                            } else if (itemId == R.id.nav_cyvabex_plus) {
                                                MembershipActivity.start(activity);
                                            } else if (itemId == R.id.nav_theme) {
                                                // Stores the current resource theme version under
                                                // settings_theme, then posts NestedHolderC.
                                                activity.startActivity(new Intent(activity, ThemeActivity.class));
                                                Context context = activity;
                                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                        .putInt("settings_theme", context.getResources().getInteger(
                                                                R.integer.settings_theme_version)).apply();
                                                EventBus.getDefault().post(
                                                        new ContainerHolder.NestedHolderC());
                                            } else if (itemId == R.id.nav_sounds) {
                                                activity.startActivity(new Intent(activity, SoundsActivity.class));
                                            } else if (itemId == R.id.nav_settings) {
                                                activity.startActivity(new Intent(activity, GeneralActivity.class));
                                            } else if (itemId == R.id.nav_feedback) {
                                                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                                            } else if (itemId == R.id.nav_rate_us_five) {
                                                Context context = activity;
                                                new EventBuilder().put("from", "support_us");
                                                Analytics.refresh();
                                                UmengAnalytics.onEvent(context, "rate_from_settings", (String) null);
                                                // Marked as rated before the store is opened, so it
                                                // still counts as rated when no store app is
                                                // installed.
                                                RateUsHelper.markRateUsShown(context);
                                                try {
                                                    // Amazon builds link to the Amazon appstore web
                                                    // page, all others to the market scheme. With no
                                                    // handler installed, startActivity throws and the
                                                    // toast below is shown.
                                                    Uri rateUri = AmazonChannel.isAmazonChannel()
                                                            ? Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
                                                            + context.getPackageName())
                                                            : Uri.parse("market://details?id=" + context.getPackageName());
                                                    context.startActivity(new Intent(Intent.ACTION_VIEW, rateUri));
                                                } catch (Exception e) {
                                                    Toasts.showToast(context,
                                                            R.string.Please_install_app_market_first);
                                                }
                                            } else if (itemId == R.id.nav_invite_friends) {
                                                ShareSheet.show(activity, activity.getString(R.string.Invite),
                                                        new ShareInfo.Builder(2, "meItem", new InviteText.Builder(
                                                                InviteText.getAddMeTitle(),
                                                                InviteText.getInviteUrl()).inviteText).shareInfo, null);
                                            } else if (itemId == R.id.nav_share_cyvabex) {
                                                ShareSheet.show(activity, activity.getString(R.string.Share),
                                                        new ShareInfo.Builder(1, "meItem", new InviteText.Builder(
                                                                activity.getString(R.string.Let_video_chat_and_text_on_CyvaBex),
                                                                InviteText.getSourceInviteUrl("mi")).inviteText).shareInfo,
                                                        null);
                                            } else if (itemId == R.id.nav_related_company) {
                                                Intent i = new Intent(activity, CompanyListActivity.class);
                                                i.putExtra("phone_number", MtcUeDb.Mtc_UeDbGetPhone());
                                                activity.startActivity(i);
                                            }
                                        }, 250L);
                                return true;
                            }
                    );
                    // Child 0 is the menu list view. The null check covers a layout without it.
                    final NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
                    if (navigationMenuView != null) {
                        navigationMenuView.setVerticalScrollBarEnabled(false);
                    }
                    // Dots are set now and again from the drawer callback, so theme and rate dots
                    // reflect changes made in between.
                    setupMenuActions(menu);
                    drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public final void onDrawerOpened(View drawerView) {
                            setupMenuActions(menu);
                            super.onDrawerOpened(drawerView);
                        }

                    });
                    final ImageView qrView = (ImageView) headerView.findViewById(
                            R.id.iv_qrcode);
                    qrView.setImageDrawable(ThemeManager.createColorDrawable(R.drawable.ic_qrcode,
                            R.color.navigation_qrcode_color));
                    qrView.setOnClickListener(MainActivityClickListener3.create(this));

                    // The kids channel has no invite or share entries.
                    if (JApplication.isKidsChannel()) {
                        menu.removeItem(R.id.nav_invite_friends);
                        menu.removeItem(R.id.nav_share_cyvabex);
                    }
                    // The service is stopped again in stopAndFinish and in the not-logged-in
                    // branch.
                    startService(new Intent(getApplicationContext(), MtcService.class));
                    LoginManager.addListener(this);
                    bannerAdLayout = (ViewGroup) findViewById(R.id.fl_banner_ad);
                    // When the ad banner changes, every tab except DiscoverFragment recomputes its
                    // list padding.
                    JApplication.instance.getBaseHelper().checkAdBanner(getApplicationContext(), bannerAdLayout, () -> {
                        for (Fragment tab : activity.tabFragments) {
                            if (tab instanceof BaseTabFragment) {
                                if (tab instanceof DiscoverFragment) {
                                    continue;
                                }
                                ((BaseTabFragment) tab).updateListPadding(false);
                            }
                        }
                    });

                    findViewById(R.id.close).setOnClickListener(MainActivityClickListener.create(this));

                    // Tabs are added in the order IM, calls, notifications, friends. onTabChanged
                    // forwards the bar index straight to the pager, so this order must match
                    // tabFragments.
                    if (bottomNavigationBar == null) {
                        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
                        TabItem items = new TabItem(R.drawable.ic_tab_calls);
                        callsTab = new TextBadge();
                        items.addBadge(callsTab);
                        TabItem items1 = new TabItem(R.drawable.ic_tab_im);
                        imTab = new TextBadge();
                        items1.addBadge(imTab);
                        TabItem items2 = new TabItem(R.drawable.ic_tab_friends);
                        friendsTab = new TextBadge();
                        items2.addBadge(friendsTab);
                        TabItem items3 = new TabItem(R.drawable.ic_tab_notifications);
                        notificationTab = new TextBadge();
                        items3.addBadge(notificationTab);
                        bottomNavigationBar.addTab(items1)
                                .addTab(items)
                                .addTab(items3)
                                .addTab(items2)
                                .addTabViews();
                        bottomNavigationBar.setOnNavigationBarChangeListener(this);
                    }

                    // With a limit of 4 all pages stay alive. The adapter always returns the
                    // instances held in tabFragments, never new ones.
                    viewPager.setOffscreenPageLimit(4);
                    viewPager.setAdapter(new android.support.v4.app.FragmentPagerAdapter(getSupportFragmentManager()) {
                        @Override
                        public final Fragment getItem(int position) {
                            return tabFragments.get(position);
                        }

                        @Override
                        public final int getCount() {
                            return tabFragments.size();
                        }
                    });

                    bannerLayout = (ViewGroup) findViewById(R.id.rl_banner);
                    bannerImage = (ImageView) findViewById(R.id.iv_banner);

                    BannerManager.getInstance().load(this, bannerLayout, bannerImage);
                    bannerLayout.setVisibility(View.GONE);

                    JApplication.isKidsChannel();
                    // The default here is 0, while onNewIntent defaults to 1. INVALIDID leaves the
                    // bar unchanged.
                    int intExtra = getIntent().getIntExtra("tab_index", 0);
                    if (intExtra != MtcConstants.INVALIDID) {
                        selectTab(intExtra);
                    }

                    // The listeners below update the badges and the IM tab
                    realm = RealmManager.getDefaultRealm();
                    // Each result set is kept in a field so its listener keeps firing. onDestroy
                    // handles all four before closing the Realm.
                    friendRequestResults = realm.where(Conversation.class).findAll();
                    friendRequestResults.addChangeListener(new MainRealmChangeListener2(this));
                    messageResults = realm.where(CallConversation.class).findAll();
                    messageResults.addChangeListener(new MainRealmChangeListener3(this));
                    callResults = WebCallLog.queryUnread(realm);
                    callResults.addChangeListener(new MainRealmChangeListener4(this));
                    // New suggestions from the two sources. The same query feeds both the friends
                    // badge and the launcher badge.
                    suggestedContacts = realm.where(RecommendContact.class).equalTo("isNew", true).in("source",
                            new String[]{"from_new_contact",
                                    "from_new_recommend"}).notEqualTo("friend", 3).findAll();
                    suggestedContacts.addChangeListener(new MainRealmChangeListener(this));

                    final Uri uri = getIntent().getParcelableExtra("extra_from_uri");
                    if (uri != null) {
                        handleDeepLink(uri);
                    }
                    // Opens password setup only when the caller asked for it and no password is
                    // set yet.
                    if (getIntent().getBooleanExtra("check_password", false) && PasswordActivity.isPasswordNotSet()) {
                        Intent i = new Intent(this, PasswordActivity.class);
                        startActivity(i);
                    }
                    OnlineConfigAgent.getInstance().updateOnlineConfig(this);
                    com.zenrimex.cyvabex.contact.ContactManager.startSync();
                    ImSessionHelper.start(this);
                    SettingsHelper.init(this);
                    EventBus.getDefault().register(this);
                    PremiumManager.addListener((ToggleListener) this);

                    // The listeners above react only to later changes, so the badges are filled
                    // once here.
                    refreshFriendsBadge();
                    refreshIMBadge();
                    refreshCallsBadge();
                    refreshNotificationBadge();

                    // Mark contacts whose relation is of type 13 as deleted
                    TaskRunner.execute(new RealmTask("") {
                        @Override
                        protected final void execute(Object arg) {
                            // Any Throwable during the loop goes to the rollback path and is not
                            // rethrown, so callers never learn of a failure.
                            RealmResults<RecommendContact> results = realm.where(RecommendContact.class)
                                    .equalTo("deleted", false).findAll();
                            realm.beginTransaction();
                            try {
                                for (RecommendContact r : results) {
                                    if (r.getServerFriend() != null && r.getServerFriend().getRelationType() == 13) {
                                        r.setDeleted(true);
                                    }
                                }
                                realm.commitTransaction();
                            } catch (Throwable e) {
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                            }
                        }
                    });

                    // Request code 11. If permission is already granted the two calls run now.
                    // Otherwise onRequestPermissionsResult runs the same pair after a grant.
                    if (PermissionHelper.requestStoragePermission(this, 11)) {
                        com.pgyersdk.update.PgyUpdateManager.unregister();
                        com.pgyersdk.update.PgyUpdateManager.register(this);
                    }
                } else {
                    // With no logged-in user: reset the launcher badge, stop the service and go to
                    // the launch screen. All original extras are forwarded so they survive the
                    // login. Request code 1 is handled in onActivityResult.
                    ShortcutBadger.applyCount(this, 0);
                    stopService(new Intent(getApplicationContext(), MtcService.class));
                    LoginManager.removeListener(this);
                    Intent launch = new Intent(LaunchActivity.ACTION_LAUNCH);
                    launch.setPackage(getPackageName());
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (getIntent().getExtras() != null) {
                        launch.putExtras(getIntent().getExtras());
                    }
                    startActivityForResult(launch, 1);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 11 is handled here. Every other code goes to MainActivityPermissions.
        if (requestCode == 11) {
            if (PermissionHelper.isGranted(grantResults)) {
                com.pgyersdk.update.PgyUpdateManager.unregister();
                com.pgyersdk.update.PgyUpdateManager.register(this);
            }
        } else {
            MainActivityPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
        }

    }

    /**
     * The result sets are handled before realm.close(). realm stays null when onCreate took an
     * error or not-logged-in path.
     */
    @Override
    protected void onDestroy() {
        JApplication.instance.getBaseHelper().clean();
        LoginManager.removeListener(this);
        EventBus.getDefault().unregister(this);
        sharedCyvabexInfo = null;
        BannerManager.getInstance().clearDisposables();
        if (realm != null) {
            if (friendRequestResults != null) {
                friendRequestResults.removeAllChangeListeners();
            }
            if (messageResults != null) {
                messageResults.removeAllChangeListeners();
            }
            if (callResults != null) {
                callResults.removeAllChangeListeners();
            }
            if (suggestedContacts != null) {
                suggestedContacts.removeAllChangeListeners();
            }
            realm.close();
            realm = null;
        }
        PremiumManager.removeListener((ToggleListener) this);
        // In login state -3, the one that showed the disconnect dialog, the process exits here and
        // super.onDestroy is never reached.
        if (LoginManager.getState() == -3) {
            System.exit(0);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            // With other activities on the stack this one finishes. As the last one it keeps the
            // task alive in the background and selects tab 0 after 500 ms, so the next return
            // starts on the first tab.
            if (ActionBarUtils.getActivityCount(this) > 1) {
                finish();
            } else {
                moveTaskToBack(true);
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public final void run() {
                                selectTab(0);
                            }
                        }, 500L);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Delayed 200 ms and cancelled in onPause, so a quick pause skips the profile query.
        handler.sendEmptyMessageDelayed(RefreshHandler.MSG_REFRESH_PROFILE, 200L);
        RatingDialogHelper.showRatingDialog(this);
        isForeground = true;

        // One-shot flag: it is cleared before the restart so the next resume does not restart
        // again.
        if (LoginInfo.getInstance().verified) {
            LoginInfo.getInstance().verified = false;
            startClearTopWithExtras(getApplicationContext(), null);
        }
        // Shows a shared profile whose lookup finished while the activity was in the background.
        if (shareInfoPending && sharedCyvabexInfo != null) {
            dismissProgress();
            InfoActivity.start((Context) this, sharedCyvabexInfo, "shared_cyvabex_id", "MainActivity");
            shareInfoPending = false;
        }


    }

    @Override
    protected void onPause() {
        handler.removeMessages(RefreshHandler.MSG_REFRESH_PROFILE);
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (LoginManager.getLoginedUser() != null) {
            if (TextUtils.isEmpty(ProfileManager.getInstance().getNickName())) {
                String from = getIntent().getStringExtra("from_activity_name");
                if ("SignUpActivity".equals(from) || "LoginActivity".equals(from)
                        || "FacebookLoginActivity".equals(from)) {
                    startActivity(new Intent(this, AddProfileActivity.class));
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The default tab here is 1. A name-card notification also opens add-friends and cancels
        // that notification by id, with 0 if missing.
        int intExtra = intent.getIntExtra("tab_index", 1);
        if (intExtra != MtcConstants.INVALIDID) {
            selectTab(intExtra);
            if (intent.hasExtra("extra_name_card_notification_id")) {
                final FriendsFragment friendsFragment = (FriendsFragment) getFriendsFragment();
                if (friendsFragment != null) {
                    friendsFragment.showAddFriends();
                }
                SuggestedContactHelper.cancelNotification(
                        intent.getIntExtra("extra_name_card_notification_id", 0));
            }
        }

        // setIntent above makes this the new intent. Without a link the profile is queried
        // instead.
        final Uri uri = getIntent().getParcelableExtra("extra_from_uri");
        if (uri != null) {
            handleDeepLink(uri);
        } else {
            JApplication.instance.getProfileHelper().queryProfile();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The delegated handlers get first claim. If either consumes the result, super is skipped.
        if (membershipResultHandler != null && membershipResultHandler.handleActivityResult(requestCode,
                resultCode, data)) {
            return;
        }
        if (activityResultHandler != null && activityResultHandler.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Code 1 is the launch screen opened from onCreate. Cancelling there stops the service and
        // closes this screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                stopAndFinish();
            }
        } else if (requestCode == 1001) {
            // Code 1001 restarts push, the IM session and settings, but only if login succeeded
            // meanwhile.
            if (LoginManager.isLoggedIn()) {
                if (HmsPushManager.start(this)
                        && !ActionBarUtils.isDebugMode()) {
                    JApplication.instance.onSessionClosed();
                }

                ImSessionHelper.start(this);

                SettingsHelper.init(this);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The result carries a string resource id. The default 0 matches neither branch.
                int event = data.getIntExtra("android.intent.extra.KEY_EVENT", 0);
                if (event == R.string.Start_playing) {
                    startActivity(new Intent(this, DiscoverGameActivity.class));
                } else if (event == R.string.Challenge_friends) {
                    String text = getString(R.string.Share_game_share);
                    ShareSheet.show(this, getString(R.string.Challenge_friends),
                            new ShareInfo.Builder(6, "discoverGameChallenge", new InviteText.Builder(text,
                                    InviteText.getSourceInviteUrl("dgc")).inviteText).shareInfo, null);
                }
            }
        } else if (requestCode == 5) {
            // Code 5: result 101 sends images, 102 sends videos. A null data intent sends nothing.
            if (resultCode == 101) {
                if (data != null) {
                    List<Person> persons = data.getParcelableArrayListExtra("picked_persons");
                    String path = data.getStringExtra("taken_path");
                    sendImages(path, persons);
                }
            } else if (resultCode == 102) {
                if (data != null) {
                    List<Person> persons = data.getParcelableArrayListExtra("picked_persons");
                    String path = data.getStringExtra("taken_path");
                    sendVideos(path, persons);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches to tab 0 even for an empty list. A single recipient also gets the chat opened.
     * Every recipient gets a separate CallLog and upload, and each callback writes on TaskRunner,
     * not the main thread.
     */
    private void sendImages(String imagePath, List<Person> persons) {
        if (persons != null) {
            selectTab(0);
            if (persons.size() == 1) {
                MessageActivity.launch(this, persons.get(0), "main_button");
            }
            for (Person person : persons) {
                CallLog cl = CallLog.createOutgoingCall(person.uid, person.uri, person.displayName, 6, null);
                MtcUserManager.sendLocalFile(realm, cl, imagePath, new MtcUserManager.MediaSendCallback() {

                    @Override
                    public final void onPrepared(String uriPath) {
                        // The uploaded path is stored first, then the message is added only if
                        // absent and updated.
                        cl.setFilePath(uriPath);
                        TaskRunner.execute(new RealmTask(cl) {
                            @Override
                            protected final void execute(Object arg) {
                                CallLog cl = (CallLog) arg;
                                MessageStorage.addMessageIfAbsent(realm, cl);
                                MessageManager.updateMessage(realm, cl);
                            }
                        });
                    }

                    @Override
                    public final void onFailed(String path) {
                        TaskRunner.execute(new RealmTask(cl) {
                            @Override
                            protected final void execute(Object arg) {
                                CallLog cl = (CallLog) arg;
                                realm.beginTransaction();
                                try {
                                    // The failure path saves state 102 and success saves 101 for
                                    // this CallLog id. Both notify ConversationManager3 before
                                    // commit.
                                    CallLog.updateProgressAndContent(realm, cl.getId(), 102,
                                            0, path);
                                    cl.setState(102);
                                    ConversationManager3.onMessageSaved(realm, cl);
                                    realm.commitTransaction();
                                } catch (Throwable e) {
                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public final void onSent(String path) {
                        TaskRunner.execute(new RealmTask(cl) {
                            @Override
                            protected final void execute(Object arg) {
                                CallLog cl = (CallLog) arg;
                                realm.beginTransaction();
                                try {
                                    CallLog.updateProgressAndContent(realm, cl.getId(), 101,
                                            100, path);
                                    cl.setState(101);
                                    ConversationManager3.onMessageSaved(realm, cl);
                                    realm.commitTransaction();
                                } catch (Throwable e) {
                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public final void onStart2() {

                    }

                    @Override
                    public final void onFinish() {

                    }
                });
            }
        }
    }

    private void sendVideos(String path, List<Person> persons) {
        if (persons != null) {
            // An empty path is reported and nothing is sent. The tab is not switched.
            if (TextUtils.isEmpty(path)) {
                CrashReporter.reportException("SendVideo.MainActivity failed, empty video path.");
            } else {
                selectTab(0);
                if (persons.size() == 1) {
                    MessageActivity.launch(this, persons.get(0), "main_button");
                }
                for (Person person : persons) {
                    CallLog callLog = CallLog.createOutgoingCall(person.uid, person.uri, person.displayName, 8, null);
                    MtcUserManager.sendMediaAsync(callLog, path);
                }
            }
        }
    }

    //----------Deep Link----------
    private void handleDeepLink(Uri uri) {
        String userId = getUidFromIntent();
        String sourceParam;
        String message;
        if (!TextUtils.isEmpty(userId)) {
            if (isForeignUidLink()) {
                String targetUri = MtcUser.Mtc_UserFormUri(3, userId);
                ServerFriend friend = ServerFriendManager.getOrCreateRelation(realm, null, targetUri, false);
                if (friend == null) {
                    sharedCyvabexInfo = new Person();
                    sharedCyvabexInfo.setUri(targetUri);
                    // Reuses a dialog that is already showing instead of stacking a second one.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage(getString(R.string.Wait_for_a_moment_please));
                    } else {
                        progressDialog = ProgressDialog.show(this, null,
                                getString(R.string.Wait_for_a_moment_please), true);
                        progressDialog.setOnKeyListener(
                                new DialogInterface.OnKeyListener() {
                                    @Override
                                    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Back dismisses the dialog and clears the field.
                                        // Returning false lets the dialog handle the key as well.
                                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
                                                KeyEvent.ACTION_DOWN) {
                                            dismissProgress();
                                        }
                                        return false;
                                    }
                                });
                    }
                    // Does nothing when logged out. The lookup then runs again when
                    // onStateChanged reports state 16.
                    queryShareBuddy();
                } else {
                    Person person = Person.create(targetUri, friend.getUid(), friend.getDisplayName());
                    InfoActivity.start((Context) this, person, "shared_cyvabex_id", "MainActivity");
                }
            }
        } else if (!TextUtils.isEmpty(sourceParam = uri.getQueryParameter("source")) && !TextUtils.isEmpty(
                message = uri.getQueryParameter("name"))) {
            final String value = uri.getQueryParameter("value");
            switch (message) {
                case "change_ring":// 变更铃声
                    if (!TextUtils.isEmpty(value)) {
                        Intent intent = new Intent(this, RingtonesActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ringtong_key", value);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case "change_theme":// 变更主题
                    handler.post(
                            new Runnable() {
                                @Override
                                public final void run() {
                                    startActivity(new Intent(MainActivity.this, ThemeActivity.class));
                                }
                            });
                    break;
                case "friends":// 联系人页面
                    selectTab(3);
                    break;
                case "addfriend":
                    handler.post(
                            new Runnable() {
                                @Override
                                public final void run() {
                                    FriendsFragment friendsFragment = (FriendsFragment) getFriendsFragment();
                                    if (friendsFragment != null) {
                                        friendsFragment.showAddFriends();
                                    }
                                    selectTab(3);
                                }
                            });
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Always reads page 3 and returns the list element, attached or not. Callers cast it to
     * FriendsFragment.
     */
    private Fragment getFriendsFragment() {
        Fragment fragment = null;
        if (viewPager != null && viewPager.getAdapter() != null) {
            fragment = ((android.support.v4.app.FragmentPagerAdapter) viewPager.getAdapter()).getItem(3);
        }
        return fragment;
    }

    /**
     * 消息到达，刷新IM 列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(ModelHolder event) {
        if (FriendUtils.isUnrelated(realm, event.model.uid, event.model.uri, event.model.displayName,
                event.model.avatarSmall)) {
            FriendUtils.initIm(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageInfoReceived(MessageInfoEvent event) {
        // FriendRequest, WebCall and Meeting events never trigger the IM setup.
        if (!"FriendRequest".equals(event.type) && !"WebCall".equals(
                event.type) && !"Meeting".equals(event.type)) {
            if (FriendUtils.isUnrelated(realm, event.uid, event.callId, event.senderUid, null)) {
                FriendUtils.initIm(this);
            }
        }
    }

    @Override
    public final void onNetworkChanged(int networkType) {
        if (isForeground) {
            int loginState = LoginManager.getState();
            // Only a foreground screen toasts, only for network type -2, and not in login states
            // 14 or 17.
            if (loginState != 14
                    && loginState != 17 && networkType == -2) {
                Toasts.showResourceToast(this, R.string.Network_unavailable);
            }
        }
    }

    @Override
    public final void onStateChanged(int state, int errCode) {
        int id = 0;
        switch (state) {
            case 15:
            case 18:
                id = LoginManager.getNetworkType() == -2 ? R.string.Network_unavailable
                        : R.string.Not_connected;
                break;
            case 16:
                // Reconnection retries a shared-profile lookup that could not run while logged
                // out.
                if (isForeignUidLink()) {
                    queryShareBuddy();
                }
                id = R.string.Connected;
                break;
            case 19:
                clearNotifications();
                break;
            default:
                break;
        }
        if (id != 0 && isForeground) {
            Toasts.showResourceToast(this, id);
        }
    }

    public final void onLoginNotify(String accountOnOtherDevice, Object[] userData) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileRefreshedEvent(ProfileManager.ProfileSyncEvent event) {
        boolean dirty = false;
        // Only a nickname change posts UnusedHolderP. Any of the three keys redraws the header.
        if (event.properties.has("Basic.NickName")) {
            EventBus.getDefault().post(new UnusedHolderP());
            dirty = true;
        }
        if (event.properties.has("thumbnailUrl")) {
            dirty = true;
        }
        if (event.properties.has("thumbnailLocal")) {
            dirty = true;
        }
        if (dirty) {
            refreshProfileHeader();
        }
    }

    /**
     * Same handling as onProfileRefreshedEvent, for local updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangedEvent(ProfileManager.ProfileUpdateEvent event) {
        boolean dirty = false;
        if (event.properties.has("Basic.NickName")) {
            EventBus.getDefault().post(new UnusedHolderP());
            dirty = true;
        }
        if (event.properties.has("thumbnailUrl")) {
            dirty = true;
        }
        if (event.properties.has("thumbnailLocal")) {
            dirty = true;
        }
        if (dirty) {
            refreshProfileHeader();
        }
    }

    @Override
    public final void onToggle(boolean isVip) {
    }

    public void onSearch(View v) {
        ChooseUserActivity.startSearchUser(this);
    }

    public void onCamera() {
        MainActivityPermissions.launchWithGalleryWithPermissionCheck(this);
    }

    final void stopAndFinish() {
        stopService(new Intent(getApplicationContext(), MtcService.class));
        finish();
    }

    public void onBannerClick(View view) {
        Analytics.refresh();
        UmengAnalytics.onEvent((Context) this, "bannerTap", (String) null);
        bannerLayout.setVisibility(View.GONE);
        BannerManager.getInstance().setHasClicked(this, true);
        WebViewActivity.open(this, BannerManager.getInstance().getEventUrl(this), "");
    }

    public void onBannerClose(View view) {
        Analytics.refresh();
        UmengAnalytics.onEvent((Context) this, "bannerImageCancel", (String) null);
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Handles only MSG_REFRESH_PROFILE. Any other message is ignored.
     */
    private static final class RefreshHandler extends WeakHandler<MainActivity> {
        private static final int MSG_REFRESH_PROFILE = 1000;

        RefreshHandler(MainActivity activity) {
            super(activity);
        }

        @Override
        public final void handleMessage(Message msg, MainActivity activity) {
            switch (msg.what) {
                case MSG_REFRESH_PROFILE:
                    JApplication.instance.getProfileHelper().queryProfile();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onPurchaseHistoryRestored() {
    }

    /**
     * Local logout: clear the badge, mark registered, restart this screen, then reset login state
     * to 1 with no user. The restart is only queued, so the state change still lands first.
     */
    private void clearNotifications() {
        ShortcutBadger.applyCount(this, 0);
        LoginInfo.getInstance().registered = true;
        startClearTopWithExtras(getApplicationContext(), null);
        LoginInfo.getInstance().verified = false;
        LoginManager.setState(1, 0);
        LoginManager.setLoginedUser((String) null);
    }


    /**
     * Cannot be dismissed by back or outside touch. Only the OK listener ends it.
     */
    private void showErrorDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.OK, MainActivityDialogListener.create(this)).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    final void refreshFriendsBadge() {
        if (friendsTab != null) {
            // The text is set even when the badge is hidden. The count is the same query the
            // launcher total uses.
            int count = (int) suggestedContacts.where().count();
            if (count > 0) {
                friendsTab.show();
            } else {
                friendsTab.hide();
            }
            friendsTab.setText2(String.valueOf(count));
        }
        updateShortcutBadge();
    }


    /**
     * Total of unread calls, unread IM, new suggestions, unread web calls and the server count,
     * e.g. 2 + 3 + 1 + 0 + 4 = 10. It is 0 whenever the user is logged out.
     */
    public final void updateShortcutBadge() {
        if (LoginManager.isLoggedIn()) {
            ShortcutBadger.applyCount(this,
                    ConversationManager2.getUnreadCount(realm) + ConversationManager3.getUnreadCount(realm)
                            + (int) suggestedContacts.where().count() + (int) callResults.where().count()
                            + unreadNotificationCount);
        } else {
            ShortcutBadger.applyCount(this, 0);
        }
    }

    final void refreshIMBadge() {
        if (imTab != null) {
            int unreadCount = ConversationManager3.getUnreadCount(realm);
            if (unreadCount > 0) {
                imTab.show();
            } else {
                imTab.hide();
            }
            imTab.setText2(String.valueOf(unreadCount));
        }
        updateShortcutBadge();
    }

    final void refreshCallsBadge() {
        if (callsTab != null) {
            int count = ConversationManager2.getUnreadCount(realm);
            if (count > 0) {
                callsTab.show();
            } else {
                callsTab.hide();
            }
            callsTab.setText2(String.valueOf(count));
        }
        updateShortcutBadge();
    }

    public final void refreshNotificationBadge() {
        if (notificationTab != null) {

            // The server request fires only once the tab exists. On failure the old count and
            // badge stay. Text is set only for counts above 0.
            ApiClient.get(this, "/notify/record/unread_count", new ApiCallback() {
                @Override
                public final void onSuccess(ApiResponse res) {
                    if (res.isSuccess()) {
                        unreadNotificationCount = res.getDataObject().optInt("unReadCount");
                        if (unreadNotificationCount > 0) {
                            notificationTab.show();
                            notificationTab.setText2(String.valueOf(unreadNotificationCount));
                        } else {
                            notificationTab.hide();
                        }
                        updateShortcutBadge();
                    }
                }

                @Override
                public final void onFailure() {

                }
            });
        }
    }

    // Closes the drawer, then opens the account page
    void openAccount() {
        drawerLayout.closeDrawers();
        handler.postDelayed(new OpenAccountRunnable(this), 250L);
    }

    // Closes the drawer, then opens the own QR code page
    void openMyQrCode() {
        drawerLayout.closeDrawers();
        handler.postDelayed(new OpenMyQrRunnable(this), 250L);
    }

    /**
     * Visibility follows the profile nickname while the text comes from the tax helper name. The
     * avatar label falls back to the account user name.
     */
    private void refreshProfileHeader() {
        ProfileManager pm = ProfileManager.getInstance();
        String nickname = pm.getUserName();
        String url = pm.getThumbnailUrl();
        nameView.setVisibility(TextUtils.isEmpty(nickname) ? View.GONE : View.VISIBLE);
        nameView.setText(JApplication.instance.getTaxHelper().getUserName());
        avatarView.setAvatarWithColor(url, pm.getThumbnailLocal(),
                TextUtils.isEmpty(nickname) ? MtcUeDb.Mtc_UeDbGetUserName() : nickname, Color.parseColor("#ffdedede"),
                R.drawable.ic_avatar_placeholder_medium);
    }

    /**
     * The theme dot shows when needThemeUpdate returns more than 0. The settings action view is
     * always cleared. The rate item is cached for refreshRateDot.
     */
    private void setupMenuActions(Menu menu) {
        MenuItem themeItem = menu.findItem(R.id.nav_theme);
        rateUsMenuItem = menu.findItem(R.id.nav_rate_us_five);
        MenuItem settingsItem = menu.findItem(R.id.nav_settings);
        themeItem
                .setActionView(ThemeActivity.needThemeUpdate(this) > 0 ? createDotView() : null);
        settingsItem.setActionView(null);
        refreshRateDot();
    }

    private View createDotView() {
        return LayoutInflater.from(this).inflate(R.layout.setting_item_new, null);
    }

    private void refreshRateDot() {
        if (rateUsMenuItem != null) {
            rateUsMenuItem.setActionView(
                    RateUsHelper.shouldShowRateUs(this) ? createDotView() : null);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRateDotChanged(ContainerHolder.NestedHolderB event) {
        refreshRateDot();
    }

    /**
     * Runs only when logged in and a progress dialog exists. It resolves the uid, queries the
     * nickname, then opens the profile, or defers it while in the background.
     */
    private void queryShareBuddy() {
        if (LoginManager.isLoggedIn() && progressDialog != null) {
            if (sharedCyvabexInfo == null) {
                dismissProgress();
            } else {
                UidManager.findUid(sharedCyvabexInfo.uri, new UidManager.FindUidListener() {
                    @Override
                    public final void onSuccess(Map<String, String> uidMap) {
                        // The uid is null when the map has no entry for this uri.
                        sharedCyvabexInfo.uid = uidMap.get(sharedCyvabexInfo.uri);
                        if (LoginManager.isLoggedIn() && sharedCyvabexInfo != null) {
                            MtcNotify.NotifyCallback notifyCallback = new MtcNotify.NotifyCallback() {
                                @Override
                                public final void onNotify(String name, int cookie, String info) {
                                    log("mtcNotified name: " + name + " cookie: " + cookie + " info: " + info);
                                    if ("MtcBuddyQueryPropertyOkNotification".equals(name)) {
                                        try {
                                            final JSONObject object = new JSONObject(info);
                                            final String key = object.optString("MtcBuddyPropertyKey");
                                            final JSONObject k = new JSONObject(key);
                                            final String nickname = k.optString("Basic.NickName");
                                            if (!TextUtils.isEmpty(nickname)) {
                                                sharedCyvabexInfo.displayName = nickname;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                    }
                                    if (isForeground) {
                                        dismissProgress();
                                        InfoActivity.start((Context) MainActivity.this, sharedCyvabexInfo,
                                                "shared_cyvabex_id", "MainActivity");

                                    } else {
                                        shareInfoPending = true;
                                    }
                                    // One-shot: the callback removes itself by its cookie after
                                    // the first notification of any name.
                                    MtcNotify.removeCallback(cookie, this);
                                }
                            };
                            MtcBuddy.Mtc_BuddyQueryProperty(
                                    MtcNotify.addCallback(notifyCallback),
                                    sharedCyvabexInfo.uri,
                                    "Basic.NickName");
                        } else {
                            dismissProgress();
                        }
                    }

                    @Override
                    public final void onFailure(int errCode, Map<String, String> uidMap) {
                        dismissProgress();
                    }
                });
            }
        }
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public final void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public final void onBillingInitialized() {

    }

    @Override
    public final void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails purchaseInfo) {

    }

    /**
     * Sticky, so an event posted before registration is delivered on register. The kids channel
     * skips the fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onServerFriendRefreshed(UnusedHolderM event) {
        if (!JApplication.isKidsChannel()) {
            String from = getIntent().getStringExtra("from_activity_name");

            MtcUserManager.fetchSuggestedContacts(new MtcUserManager.ContactFetchCallback() {

                @Override
                public final void onStart2() {

                }

                @Override
                public final void onFinish() {
                    if (realm != null) {
                        // Contacts whose uid matches 9999_* are re-resolved. Each one becomes a
                        // new object under the resolved uid and the old one is deleted.
                        final RealmResults<RecommendContact> results = realm.where(RecommendContact.class).not().like(
                                "uid", "9999_*").findAll();
                        UidManager.findUids(results, MainSingleKeyProvider.getInstance(), new UidManager.FindUidListener() {
                            @Override
                            public final void onSuccess(final Map<String, String> uidMap) {
                                TaskRunner.execute(new RealmTask(uidMap) {
                                    @Override
                                    protected final void execute(Object obj) {
                                        Map<String, String> uidMap = (Map) obj;
                                        if (uidMap != null && !uidMap.isEmpty()) {
                                            realm.beginTransaction();
                                            try {
                                                for (Map.Entry<String, String> e : uidMap.entrySet()) {
                                                    RecommendContact illegalContact = results.where().equalTo("uid",
                                                            e.getKey()).findFirst();
                                                    if (illegalContact != null) {
                                                        // Every field must be copied here. A field added to
                                                        // RecommendContact but missing below is lost on
                                                        // re-resolution. The second setUid wins.
                                                        RecommendContact contact = new RecommendContact();
                                                        contact.setName(illegalContact.getName());
                                                        contact.setUid(illegalContact.getUid());
                                                        contact.setUri(illegalContact.getUri());
                                                        contact.setSenderName(illegalContact.getSenderName());
                                                        contact.setNew(illegalContact.isNew());
                                                        contact.setFriend(illegalContact.getFriend());
                                                        contact.setType(illegalContact.getType());
                                                        contact.setSource(illegalContact.getSource());
                                                        contact.setAvatarSmall(illegalContact.getAvatarSmall());
                                                        contact.setServerFriend(illegalContact.getServerFriend());
                                                        contact.setDeleted(illegalContact.isDeleted());
                                                        contact.setCreateDate(illegalContact.getCreateDate());
                                                        contact.setMutualNumber(illegalContact.getMutualNumber());
                                                        contact.setUid(e.getValue());

                                                        illegalContact.deleteFromRealm();
                                                        realm.copyToRealmOrUpdate(contact);
                                                    }
                                                }
                                                realm.commitTransaction();
                                            } catch (Throwable e) {
                                                if (realm.isInTransaction()) {
                                                    realm.cancelTransaction();
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public final void onFailure(int errCode, Map<String, String> uidMap) {
                            }
                        });
                    }
                }

            }, "serverFriendRefresh", "SignUpActivity".equals(from));
        }
    }

    @Override
    public final void onTabChanged(int tab, int tabVisible) {
        // The ad banner is hidden on every tab change.
        if (bannerAdLayout.getTag() != null) {
            ((Boolean) bannerAdLayout.getTag()).booleanValue();
        }
        bannerAdLayout.setVisibility(View.GONE);
        if (viewPager != null) {
            viewPager.setCurrentItem(tab, false);
        }
        // Visible tab 1 marks all calls read. Tab 3 clears the new flag on suggestions.
        if (tabVisible == 1) {
            CallLogManager2.getInstance().markAllRead();
        } else if (tabVisible == 3) {
            DebugLog.info("SuggestedContact", "markNewAsRead");
            // Opens its own Realm instance, closed in finally, separate from the field realm. This
            // query has no friend filter, so it can clear more rows than the badge counts.
            final Realm realm = RealmManager.getDefaultRealm();
            if (realm != null) {
                DebugLog.info("SuggestedContact", "markNewAsRead @1");
                try {
                    final RealmResults<RecommendContact> r = realm.where(
                            RecommendContact.class).equalTo("isNew", true).in("source",
                            new String[]{"from_new_contact",
                                    "from_new_recommend"}).findAll();
                    if (r.isEmpty()) {
                        DebugLog.info("SuggestedContact", "markNewAsRead @3 contacts is empty");
                    } else {
                        DebugLog.info("SuggestedContact", "markNewAsRead @2 begin transaction");
                        realm.beginTransaction();
                        for (RecommendContact contact : r) {
                            DebugLog.info("SuggestedContact", "markNewAsRead @4 set new as false: " + contact);
                            contact.setNew(false);
                        }
                        realm.commitTransaction();
                        DebugLog.info("SuggestedContact", "markNewAsRead @2 commit transaction");
                    }
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        DebugLog.info("SuggestedContact", "markNewAsRead @2 cancel transaction");
                        realm.cancelTransaction();
                    }
                } finally {
                    realm.close();
                }
            }
        }

        // Page 2 is cast to NotificationListFragment. It reloads only when the list for the
        // current role is empty.
        if (tab == 2) {
            NotificationListFragment fragment = (NotificationListFragment) tabFragments.get(2);
            final String roleCode = JApplication.instance.getTaxHelper().getUserType();
            boolean shouldReloadData = TextUtils.equals(roleCode, "user_admin") && fragment.notifyMessages.isEmpty()
                    || TextUtils.equals(roleCode, "user_company") && fragment.companyNotifies.isEmpty();
            if (shouldReloadData) {
                fragment.refreshThemeDots();
                refreshNotificationBadge();
            }
        }
    }

    @Override
    public final void onTabReselected(int tab) {
        android.support.v4.app.FragmentPagerAdapter adapter = (android.support.v4.app.FragmentPagerAdapter) viewPager.getAdapter();
        BaseTabFragment fragment = (BaseTabFragment) adapter.getItem(tab);
        fragment.onTabVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallTermed(CallTermedEvent event) {
        Person person = event.person;
        if (person != null) {
            if (FriendUtils.isUnrelated(realm, person.uid, person.uri, person.displayName, person.avatarSmall)) {
                FriendUtils.initIm(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOutCallTopup(UnusedHolderL holder) {
        selectTab(1);
    }

    /**
     * No-op until the bottom bar exists, i.e. in the error and logged-out paths.
     */
    final void selectTab(int type) {
        if (bottomNavigationBar != null) {
            bottomNavigationBar.setCurrentBar(type);
        }
    }

    private String getUidFromIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("extra_from_uri");
        if (uri != null) {
            // All slashes are removed first, so /u/abc becomes uabc and any path starting with u
            // passes. The uid itself comes from the u query parameter.
            String path = uri.getPath().replace("/", "");
            // /u/{MTC_UID}
            // /cnu/{MTC_UID}
            if (path != null && (path.startsWith("u") || path.startsWith("cnu"))) {
                return uri.getQueryParameter("u");
            }
        }
        return null;
    }

    // 是否是他人的分享链接
    private boolean isForeignUidLink() {
        // A link carrying the user's own name counts as not foreign.
        final String uid = getUidFromIntent();
        return !TextUtils.isEmpty(uid) && !TextUtils.equals(MtcUeDb.Mtc_UeDbGetUserName(), uid);
    }
}
