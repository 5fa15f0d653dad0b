/*
 * Hosts the screen of a running multi-party call. preInit routes the launching intent and, in
 * initData, creates a MultiCallPresenter (stored through accept) plus a grid fragment with its own
 * presenter, then asks the presenter to join the room named in the intent. The presenter is
 * started and stopped with onResume and onPause and drives the screen back through the
 * MultiCallActivityView callbacks, which set the chronometer, button states, options menu, toasts
 * and call notification. Call and membership data are read from the shared conference manager
 * reached through ComponentHub, while MultiCallManager holds the call itself.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.conf.model.Participant;
import com.zenrimex.conf.util.StringUtils;
import com.zenrimex.conf.jccomponent.ComponentHub;
import com.zenrimex.conf.jccomponent.util.FragmentHelper;
import com.zenrimex.conf.jccomponent.base.meeting.BaseMeetingActivity;
import com.zenrimex.conf.jccomponent.base.meeting.MeetingContract;
import com.zenrimex.cyvabex.MtcService;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.view.StatisticsOverlayView;
import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.NotificationChannelHelper;
import com.cyvabex.view.CircleButton;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import popup.permission.util.PermissionUtil;

/**
 * The presenter field is filled by accept during initData; onPrepareOptionsMenu checks it for
 * null, while onResume and onPause use it directly.
 */
public class MultiCallActivity extends BaseMeetingActivity implements MultiCallContainer.MultiCallActivityView {

    @BindView(R.id.chronometer)
    Chronometer mChronometer;
    @BindView(R.id.toast)
    TextView mToast;
    @BindView(R.id.multi_call_button_end)
    CircleButton mBtnEnd;
    @BindView(R.id.tv_call_mute)
    TextView mBtnMute;
    @BindView(R.id.tv_call_speaker)
    TextView mBtnSpeaker;
    @BindView(R.id.tv_call_camera_on)
    TextView mBtnCameraOn;
    @BindView(R.id.tv_call_switch)
    TextView mBtnCameraSwitch;
    @BindView(R.id.call_statistic)
    ImageView mStatisticView;
    @BindView(R.id.view_main)
    ViewGroup mViewMain;

    /**
     * Posted by showToast with a 5 second delay, and removed on each new toast and in onDestroy,
     * so a newer toast keeps its full time and the task does not run after destruction.
     */
    private Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            mToast.setVisibility(View.INVISIBLE);
        }
    };
    private StatisticsOverlayView statisticPanel;
    /**
     * Counts taps on the statistics icon in the current burst; it goes back to 0 when the burst
     * reaches STATISTIC_CLICK_MAX_NUM or when the delayed STATISTIC_CLICK message fires.
     */
    private int statisticClicks = 0;
    /**
     * A message what-code for the burst timeout, not a tap count.
     */
    private static final int STATISTIC_CLICK = 5;
    private static final int STATISTIC_CLICK_MAX_NUM = 3;

    MultiCallPresenter presenter;

    /**
     * Marks intents built by showCallNotification; preInit treats such an intent as a request to
     * return to the running call.
     */
    private static final String INTENT_FROM_NOTIFICATION = "extra_notify_call";

    private AlertDialog notGrantedDialog;
    private AlertDialog endCallDialog;
    /**
     * Becomes true on the first back press and is never reset, so every later press goes straight
     * to the default back handling.
     */
    private boolean backPressed;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with presenter.stop in onPause, so the presenter drives the views only while the
        // screen is in front; the menu is rebuilt because membership may have changed meanwhile.
        presenter.start();
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 9000 with RESULT_OK is handled; the chosen members come back in the
        // extra_group_members list and are passed on for the current group id.
        if (requestCode == 9000) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList members = intent.getParcelableArrayListExtra("extra_group_members");
                MeetingManager.notifyGroupUpdate(MeetingManager.getGroupId(), 100, members);
            }
        }
    }

    @Override
    protected void preInit() {
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Adds the fullscreen flag to the existing window attributes rather than replacing them.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);

        final Intent intent = getIntent();
        boolean mIsFromNotification = intent.getBooleanExtra(INTENT_FROM_NOTIFICATION, false);
        // From the notification, this instance finishes at once and the manager resumes the call;
        // super.preInit is not reached on this path.
        if (mIsFromNotification) {
            log("onCreate INTENT_FROM_NOTIFICATION");
            finish();
            MultiCallManager.getInstance().resumeCall();
        } else {
            // call_type defaults to 2 when absent. Without extra_room_id, a type other than 2
            // hands the intent to the manager and type 2 just finishes; both return before
            // super.preInit.
            final int type = intent.getIntExtra("call_type", 2);
            boolean hasRoomId = intent.hasExtra("extra_room_id");
            if (!hasRoomId) {
                if (type != 2) {
                    finish();
                    MultiCallManager.getInstance().resumeWithIntent(intent);
                } else {
                    finish();
                }
                return;
            }

            // Phones are locked to portrait; tablets keep the orientation the system picks.
            if (!ActionBarUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // With a room id and a type other than 2, the user is asked whether to end the current
            // call first; the dialog is built only when none is already showing, so dialogs do not
            // stack.
            if (type != 2) {
                // Read before the dialog so the click listener can capture it as a final local.
                final Person person = intent.getParcelableExtra("person");
                if (endCallDialog == null || !endCallDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.End_current_call_description);
                    builder.setNegativeButton(R.string.Cancel, null);
                    builder.setPositiveButton(R.string.End_and_call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The old conference is left and the manager released before the
                            // requested call is started below.
                            ComponentHub.SingletonHolder.getInstance().confManager.leave();

                            // terminate the call right now
                            MultiCallManager.getInstance().release();
                            // finish this activity right now
                            finish();

                            // Type 0 starts a call with the video flag, data_id (default 0) and
                            // scenario extras; type 1 places a plain call to the person.
                            if (type == 0) {
                                boolean isVideo = intent.getBooleanExtra("video", false);
                                int dataId = intent.getIntExtra("data_id", 0);
                                String scenario = intent.getStringExtra("scenario");
                                CallDelegate.startCallWithData(person, isVideo, dataId, scenario);
                            } else if (type == 1) {
                                CallDelegate.placeCall(MultiCallActivity.this, person);
                            } else if (type == 2) {
                                ArrayList members = intent.getParcelableArrayListExtra("members");
                                CallDelegate.startGroupCall(person, false, true, members);
                            }
                        }
                    });
                    endCallDialog = builder.create();
                    // Cancel or an outside touch only dismisses the dialog; setup still continues
                    // through super.preInit.
                    endCallDialog.setCanceledOnTouchOutside(true);
                    endCallDialog.show();
                }
            }
            // Reached only when the intent carries a room id.
            super.preInit();
        }
    }

    @Override
    protected String getLogTag() {
        return "MultiCallActivity";
    }

    /****************************** lifecycle start ****************************************/
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Undone in onDestroy; while registered, onNewCall receives EmptyHolder events on the
         // main thread.
         EventBus.getDefault().register(this);
     }

    @Override
    protected void onDestroy() {
        // Drops any pending hide of the toast before the views go away.
        mToast.removeCallbacks(hideToastTask);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_multi_call;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    /****************************** lifecycle end ******************************************/

    @Override
    protected void initViews() {
        // The end button gets three background colors and an icon tinted per state, white by
        // default; every button shares clickListener, which dispatches on view id.
        CircleButton button;
        button = mBtnEnd;
        int drawableId = R.drawable.ic_call_end;
        Resources resources = getResources();
        button.setBackgroundNormalColor(resources.getColor(R.color.call_menu_end_bg_normal_color));
        button.setBackgroundPressedColor(resources.getColor(R.color.call_menu_end_bg_pressed_color));
        button.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_end_bg_disabled_color));
        Drawable drawable = new StateDrawableBuilder(this)
                .useResource(drawableId)
                .pressedState().setColor(Color.parseColor("#af6c6d"))
                .disabledState().setColor(Color.parseColor("#af6c6d"))
                .defaultState().setColor(Color.WHITE)
                .build();
        button.setImageDrawable(drawable);
        button.setOnClickListener(clickListener);

        mBtnMute.setOnClickListener(clickListener);
        // Each control shows its icon above its text, built by buildIconDrawable so pressed,
        // selected and disabled states tint it.
        mBtnMute.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.drawable.ic_call_mute), null, null);
        mBtnSpeaker.setOnClickListener(clickListener);
        mBtnSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.drawable.ic_call_speaker), null, null);
        mBtnCameraOn.setOnClickListener(clickListener);
        mBtnCameraOn.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.drawable.ic_call_camera_on), null, null);
        mBtnCameraSwitch.setOnClickListener(clickListener);
        mBtnCameraSwitch.setCompoundDrawablesWithIntrinsicBounds(null, buildIconDrawable(R.drawable.ic_call_switch), null, null);

        mStatisticView.setOnClickListener(clickListener);

        // From KitKat on, the main view is padded at the bottom by the navigation bar height, or 0
        // when there is none, so the controls stay above the bar.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            int bottom = ActionBarUtils.hasNavigationBar(this) ? ActionBarUtils.getNavigationBarHeight(this) : 0;
            mViewMain.setPadding(0, 0, 0, bottom);
        }
    }

    /**
     * A new drawable per call; the selected tint is what setMuteStates and setSpeakerStates show
     * through setSelected, and the disabled tint appears on buttons the disable methods turn off.
     */
    private Drawable buildIconDrawable(int drawableId) {
        return new StateDrawableBuilder(this)
                .useResource(drawableId)
                .pressedState().setColor(Color.parseColor("#616161"))
                .selectedState().setColor(Color.parseColor("#4CAF50"))
                .disabledState().setColor(Color.parseColor("#393939"))
                .defaultState().setColor(Color.WHITE)
                .build();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();

            //普通按钮
            if (vId == R.id.multi_call_button_end) {
                // Ending is left to the presenter; the screen does not finish here.
                presenter.release();
            } else if (vId == R.id.tv_call_mute) {
                presenter.toggleMicrophone();
            } else if (vId == R.id.tv_call_speaker) {
                presenter.toggleSpeaker();
            } else if (vId == R.id.call_statistic) {
                //连续三次点击，切换统计面板
                handler.removeMessages(STATISTIC_CLICK);
                // Example: taps at 0, 300 and 600 ms give counts 1, 2 and 3, each tap cancelling
                // the pending reset, so the third toggles the panel. A gap over 500 ms lets the
                // reset message set the count back to 0.
                statisticClicks += 1;
                if (statisticClicks < STATISTIC_CLICK_MAX_NUM) {
                    handler.sendEmptyMessageDelayed(STATISTIC_CLICK, 500);
                } else {
                    statisticClicks = 0;

                    // The overlay is made on the first completed burst and added over the whole
                    // main view; later bursts reuse it and flip between start and stop by its
                    // refreshing flag.
                    if (statisticPanel == null) {
                        statisticPanel = new StatisticsOverlayView(getApplicationContext(), ComponentHub.SingletonHolder.getInstance().confManager);
                        mViewMain.addView(statisticPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                    if (statisticPanel.refreshing) {
                        statisticPanel.stop();
                    } else {
                        statisticPanel.start();
                    }
                }

            } else if (vId == R.id.tv_call_camera_on) {
                // The permission result comes back through onRequestPermissionsResult, which hands
                // it to the same helper.
                CameraPermissionHelper.requestCameraPermission(MultiCallActivity.this);
            } else if (vId == R.id.tv_call_switch) {
                ComponentHub.SingletonHolder.getInstance().confManager.switchCamera();
            }
        }
    };

    /**
     * A static nested class, so it holds no implicit reference to the activity; the activity goes
     * to WeakHandler and comes back as ref in handleMessage.
     */
    private final static class CallHandler extends WeakHandler {
        public CallHandler(MultiCallActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg, Object ref) {
            MultiCallActivity activity = (MultiCallActivity) ref;
            if (msg.what == STATISTIC_CLICK) {
                // The burst timed out, so earlier taps do not combine with later ones.
                activity.statisticClicks = 0;
            }
        }
    }

    private Handler handler = new CallHandler(this);

    /****************************** init start ****************************************/

    @Override
    protected void initData() {
        MultiCallManager callManager = MultiCallManager.getInstance();
        // The presenter is built on the shared manager and handed back through accept, which fills
        // the presenter field used by the lifecycle methods.
        accept(new MultiCallPresenter(this, callManager, true));

        // gallery list fragment
        GridViewPagerFragment mediaFragment = (GridViewPagerFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // Reuses a grid fragment already in the container, as after recreation, so a second copy
        // is not added.
        if (mediaFragment == null) {
            mediaFragment = GridViewPagerFragment.newInstance();
            FragmentHelper.addFragment(getSupportFragmentManager(), mediaFragment, R.id.container);
        }

        // The new presenter is given the fragment and render factory and is not stored in this
        // class.
        new GridViewPagerPresenter(mediaFragment, callManager.getRenderFactory());

        Intent intent = getIntent();
        String roomId = intent.getStringExtra("extra_room_id");
        // Joining is tried only with a non-empty room id; password and display name may be null if
        // their extras are missing.
        if (!StringUtils.isEmpty(roomId)) {
            String password = intent.getStringExtra("extra_conference_password");
            String displayName = intent.getStringExtra("extra_conference_display_name");
            presenter.canJoin(roomId, password, displayName);
        }
    }

    @Override
    protected void setUpToolbar() {
        super.setUpToolbar();

        if (actionBar != null) {
            // The action bar may be absent after the base setup, hence the check.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBarUtils.setStatusBarColor(this, Color.WHITE);
    }
    /****************************** init end ****************************************/



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (presenter != null) {
            // videoOn is true only when the own participant is found and its video is active.
            Participant self = ComponentHub.SingletonHolder.getInstance().confManager
                    .getUserInfo(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
            boolean videoOn = self != null && self.isVideoActive();
            // Goes through the presenter's view, which is this activity, so it lands in updateMenu
            // below with the computed flag.
            presenter.view4.updateMenu(menu, videoOn);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_multi_call, menu);
        // The add item's visibility is set right after inflation, and again in updateMenu on each
        // invalidate.
        updateAddMenuItem(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_multi_call_add) {
            // presenter.view4 is this activity, so the cast holds.
            presenter.callManager.pickMembers((Activity) presenter.view4);
            handled = true;
        } else {
            // Other items, such as home-up, fall through to the default handling.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After the base handling, the grant results go to the camera helper with the same request
        // code.
        CameraPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (backPressed) {
            super.onBackPressed();
            return;
        }

        backPressed = true;
        // The prompt is skipped when the permission check passes or the dialog is already up.
        // Example: a first press without permission shows the dialog and stays; a second press
        // finds backPressed true and leaves.
        boolean skipPrompt = notGrantedDialog != null && notGrantedDialog.isShowing() || PermissionUtil.isGranted(this);
        if (!skipPrompt) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Popup_not_granted);
            builder.setMessage(getString(R.string.Popup_not_granted_description_format, LoginManager.getAppLabel()));
            builder.setPositiveButton(R.string.Enable, (dialog, which) -> {
                try {
                    // Errors from opening the settings screen are only printed.
                    PermissionUtil.openSettings(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            builder.setCancelable(true);
            notGrantedDialog = builder.create();
            // Closable with the back key but not by touching outside.
            notGrantedDialog.setCanceledOnTouchOutside(false);
            notGrantedDialog.show();
        }
        if (skipPrompt) {
            super.onBackPressed();
        }
    }


    /****************************** Listener start ****************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewCall(CallDelegate.EmptyHolder emptyHolder) {
        // A new call elsewhere makes this screen leave the current conference.
        ComponentHub.SingletonHolder.getInstance().confManager.leave();
    }

    /****************************** Listener end ****************************************/


    /****************************** presenter callback start ****************************************/

    @Override
    public void accept(Object presenter) {
        // Unchecked cast: any other presenter type throws ClassCastException here.
        this.presenter = (MultiCallPresenter) presenter;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showConfirmDialog(int messageId, DialogInterface.OnClickListener exitListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Message and button are set only for non-empty strings, and a messageId of 0 means no
        // message. Back and outside touches are disabled, leaving the OK listener as the way out.
        if (messageId != 0 && !StringUtils.isEmpty(getString(messageId))) {
            builder.setMessage(messageId);
        }
        if (!StringUtils.isEmpty(getString(android.R.string.ok))) {
            builder.setPositiveButton(android.R.string.ok, exitListener);
        }
        builder.setCancelable(false);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showDialog(DialogInterface.OnClickListener listener) {
        // The message shows the conference capacity as text; OK runs the given listener.
        new AlertDialog
                .Builder(this)
                .setMessage(getString(R.string.Group_call_up_to_member_format,
                        String.valueOf(ComponentHub.SingletonHolder.getInstance().confManager.getCapacity())))
                .setPositiveButton(android.R.string.ok, listener)
                .create()
                .show();
    }

    @Override
    public void updateMenu(Menu menu, boolean videoOn) {
        updateAddMenuItem(menu);
        setVideoOn(videoOn);
    }

    /**
     * Static so onCreateOptionsMenu and updateMenu share it without instance state.
     */
    private static void updateAddMenuItem(Menu menu) {
        MenuItem addMenu = menu.findItem(R.id.action_multi_call_add);
        // Users plus candidates against the default group's size, 0 if no group is found. Example:
        // 3 in call with a group of 5 shows the item; 4 in call hides it whatever the group size,
        // and with no group it stays hidden.
        int inCallNum = ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size()
                + ComponentHub.SingletonHolder.getInstance().confManager.getCandidates().size();
        GroupEntity group = GroupRepository.findGroupDefault(MeetingManager.getGroupId());
        int groupNum = group == null ? 0 : group.getMembers().size();
        addMenu.setVisible(inCallNum < 4 && inCallNum < groupNum);
    }

    @Override
    public void setVideoOn(boolean videoOn) {
        // videoOn means video is on, so the button offers camera_off. Switching cameras is
        // enabled only while video is on.
        mBtnCameraOn.setText(videoOn ? R.string.camera_off : R.string.camera_on);
        // A new state drawable replaces the icon each time.
        Drawable cameraOnDrawable = buildIconDrawable(videoOn ? R.drawable.ic_call_camera_off : R.drawable.ic_call_camera_on);
        mBtnCameraOn.setCompoundDrawablesWithIntrinsicBounds(null, cameraOnDrawable, null, null);
        mBtnCameraSwitch.setEnabled(videoOn);
    }

    @Override
    public void clearTitle() {
        if (actionBar != null) {
            actionBar.setTitle("");
        }
    }

    @Override
    public void clearTimerText() {
        mChronometer.setText("");
    }

    @Override
    public void showCallEnded() {
        // Stops the clock before the toast so the shown duration freezes.
        mChronometer.stop();
        showToast(getString(R.string.Group_call_ended));
    }

    @Override
    public void showWaiting() {
        // Puts waiting text in the chronometer view; setStartTime later replaces it by starting
        // the clock.
        mChronometer.setText(R.string.Waiting_others);
    }

    @Override
    public void setStartTime(long startTime) {
        // startTime must be on the elapsedRealtime clock that Chronometer uses for its base, not
        // wall-clock time.
        mChronometer.setBase(startTime);
        mChronometer.start();
    }

    @Override
    public void stopTimer() {
        mChronometer.stop();
    }

    @Override
    public void showMemberJoined(String userId) {
        Participant p = ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(userId);
        // Unknown users give no toast, but the menu is still rebuilt so the add item follows the
        // new head count.
        if (p != null) {
            showToast(getString(R.string.Somebody_joined_the_group_call_format, p.displayName));
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public void showMemberLeft(String userId) {
        // Same handling as showMemberJoined, with the left message.
        Participant p = ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(userId);
        if (p != null) {
            showToast(getString(R.string.Somebody_left_the_group_call_format, p.displayName));
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public void refreshMenu() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void setMuteStates(boolean enabled, boolean muted) {
        // Selected needs both enabled and muted.
        mBtnMute.setEnabled(enabled);
        mBtnMute.setSelected(enabled && muted);
    }

    @Override
    public void setSpeakerStates(boolean enabled, boolean speakerOn) {
        mBtnSpeaker.setEnabled(enabled);
        // Same rule as the mute button: a disabled speaker button never shows as selected.
        mBtnSpeaker.setSelected(enabled && speakerOn);
    }

    @Override
    public void disableCameraButton() {
        mBtnCameraOn.setEnabled(false);
    }

    @Override
    public void disableCameraSwitch() {
        mBtnCameraSwitch.setEnabled(false);
    }

    @Override
    public void disableEndButton() {
        mBtnEnd.setEnabled(false);
    }

    @Override
    public void showCallNotification() {
        // show notification
        MultiCallManager callManager = MultiCallManager.getInstance();
        // Nothing is posted unless the manager reports a pending call.
        if (callManager.hasPendingCall()) {
            Context context = getApplicationContext();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle((CharSequence) callManager.getRoomName());
            builder.setLargeIcon(ActionBarUtils.getLargeIcon());
            // From Lollipop on, a white small icon tinted with the theme's primary color is used;
            // older versions get the other icon.
            if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                builder.setSmallIcon(R.drawable.ic_notify_icon_white);
                builder.setColor(ThemeManager.getPrimaryColor());
            } else {
                builder.setSmallIcon(R.drawable.ic_notify_icon);
            }
            builder.setOngoing(true);
            builder.setPriority(2);
            builder.setChannelId(NotificationChannelHelper.getChannelId());
            String text;
            // A non-zero start wall time means talking has begun: it becomes the notification
            // time, shown as a running chronometer with the Talking text; 0 shows the waiting text
            // and no time.
            if (callManager.getStartWall() != 0) {
                builder.setWhen(callManager.getStartWall());
                builder.setUsesChronometer(true);
                text = getString(R.string.Talking);
            } else {
                text = getString(R.string.Waiting_note);
            }
            builder.setTicker(text);
            builder.setContentText((CharSequence) text);

            // A tap opens this activity with INTENT_FROM_NOTIFICATION set, which preInit turns
            // into a finish and resumeCall; NEW_TASK is needed when starting from the application
            // context, and FLAG_UPDATE_CURRENT refreshes the extras of the existing pending intent
            // for request code 0.
            Intent callIntent = new Intent(context, MultiCallActivity.class);
            callIntent.putExtra(INTENT_FROM_NOTIFICATION, true);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            // The notification is attached to the foreground service when it is running, and
            // posted directly otherwise. Both use the same id so cancelCallNotification can clear either
            // one.
            MtcService service = MtcService.instance;
            if (service == null) {
                NotificationManager manager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
                manager.notify(getResources().getInteger(R.integer.notify_call), builder.build());
            } else {
                service.startForeground(getResources().getInteger(R.integer.notify_call), builder.build());
            }
        }
    }

    @Override
    public void cancelCallNotification() {
        // Mirrors showCallNotification. It cancels the same notification id or stops the foreground
        // state and removes its notification.
        MtcService service = MtcService.instance;
        if (service == null) {
            NotificationManager manager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(getResources().getInteger(R.integer.notify_call));
        } else {
            // Passing true removes the notification along with the foreground state.
            service.stopForeground(true);
        }
    }

    /**
     * Each call restarts the 5 second hide timer, so only the latest toast's timing counts.
     */
    private void showToast(String text) {
        mToast.setText(text);
        mToast.setVisibility(View.VISIBLE);
        mToast.removeCallbacks(hideToastTask);
        mToast.postDelayed(hideToastTask, 5000);
    }
    /****************************** presenter callback end ****************************************/

}
