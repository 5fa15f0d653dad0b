/*
 * Runs the in-call screen for a boomerang room call, backed by the WebCallLog row whose rid
 * matches the room id in the launch intent. preInit decides whether to finish at once, resume a
 * call already in progress, offer to end that call for a new one, or go on with this room.
 * initData creates the MultiCallPresenter and the video grid and asks to join the room, and
 * onResume and onPause start and stop that presenter. The presenter reports back through the
 * MultiCallActivityView methods, which update the buttons, the chronometer, dialogs and the
 * ongoing-call notification. Tapping end writes the duration and closed status into the log row,
 * reports a copy of it, and releases the presenter.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.conf.util.StringUtils;
import com.zenrimex.conf.jccomponent.ComponentHub;
import com.zenrimex.conf.jccomponent.base.meeting.BaseMeetingActivity;
import com.zenrimex.conf.jccomponent.base.meeting.MeetingContract;
import com.zenrimex.conf.jccomponent.multicall.GridViewPagerFragment;
import com.zenrimex.conf.jccomponent.multicall.GridViewPagerPresenter;
import com.zenrimex.conf.jccomponent.multicall.MultiCallContainer;
import com.zenrimex.conf.jccomponent.multicall.MultiCallManager;
import com.zenrimex.conf.jccomponent.multicall.MultiCallPresenter;
import com.zenrimex.conf.jccomponent.util.FragmentHelper;
import com.zenrimex.cyvabex.MtcService;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.db.WebCallLog;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.view.StatisticsOverlayView;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.NotificationChannelHelper;
import com.cyvabex.ui.ProximityLock;
import com.cyvabex.ui.ThemeManager;
import com.cyvabex.view.CircleButton;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import overlay.permission.util.PermissionUtil;

/**
 * multiCallPresenter is set only through bindPresenter, from initData or accept. The lifecycle
 * methods and click handlers use it directly, so it must be bound by then.
 */
public class BoomerangCallActivity extends BaseMeetingActivity implements MultiCallContainer.MultiCallActivityView {

    @BindView(R.id.call_button_end)
    CircleButton mBtnEnd;
    @BindView(R.id.call_button_mute)
    CircleButton mBtnMute;
    @BindView(R.id.call_button_speaker)
    CircleButton mBtnSpeaker;
    @BindView(R.id.view_main)
    ViewGroup mViewMain;
    @BindView(R.id.chronometer)
    Chronometer mChronometer;
    @BindView(R.id.call_statistic)
    ImageView mStatisticView;

    /**
     * Created on the first completed triple tap on the statistics icon and added full-size to
     * mViewMain. It is then kept, and later triple taps only start or stop it.
     */
    private StatisticsOverlayView statisticPopup;
    /**
     * Kept so onBackPressed can tell whether the overlay-permission prompt is already up.
     */
    private AlertDialog permissionDialog;
    /**
     * Kept so preInit does not stack a second end-current-call prompt while one is showing.
     */
    private AlertDialog endCallDialog;
    /**
     * Call log row loaded in preInit. Its status serves as the not-yet-ended flag checked by the
     * end button.
     */
    private WebCallLog room;
    /**
     * Set by the first back press, after which a back press goes straight to the default behavior.
     */
    private boolean exiting;
    /**
     * Counts statistics-icon taps within the current 500 ms window. It is reset by handler message
     * 5, or when it reaches three.
     */
    private int clickCount = 0;
    private MultiCallPresenter multiCallPresenter;
    private Handler handler = new CallHandler(this);
    /**
     * One listener serves the end, mute, speaker and statistics controls, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.call_button_end) {
                // A nonzero status means the log is not yet closed. It is closed once, so a second
                // tap on end skips straight to release.
                if (room.getStatus() != 0) {
                    // The duration is the time since the chronometer base, both on the
                    // elapsedRealtime clock. For example, a base of 10,000 and now of 70,000
                    // stores 60,000 ms.
                    long base = mChronometer.getBase();
                    long now = SystemClock.elapsedRealtime();

                    //更新
                    Realm realm = RealmManager.getDefaultRealm();
                    try {
                        realm.beginTransaction();
                        room.setDuration(now - base);
                        room.setRead(true);
                        room.setStatus(0);
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        MessageManager.sendWebCallStatus(room.copy());
                        realm.close();
                    }
                }
                // Runs whether or not the log was updated, so the end button always releases the
                // call.
                multiCallPresenter.release();
            } else if (id == R.id.call_button_mute) {
                multiCallPresenter.toggleMicrophone();
            } else if (id == R.id.call_button_speaker) {
                multiCallPresenter.toggleSpeaker();
            } else if (id == R.id.call_statistic) {
                // three quick taps toggle the statistics overlay
                handler.removeMessages(5);
                if (++clickCount < 3) {
                    handler.sendEmptyMessageDelayed(5, 500);
                } else {
                    clickCount = 0;
                    if (statisticPopup == null) {
                        statisticPopup = new StatisticsOverlayView(getApplicationContext(), ComponentHub.SingletonHolder.getInstance().confManager);
                        // Width and height of -1 are MATCH_PARENT, so the overlay covers the whole
                        // main view.
                        mViewMain.addView(statisticPopup, -1, -1);
                    }

                    // refreshing tells whether the overlay is running, so each completed triple
                    // tap flips it.
                    if (statisticPopup.refreshing) {
                        statisticPopup.stop();
                    } else {
                        statisticPopup.start();
                    }
                }
            }
        }
    };

    @Override
    protected final boolean isFullScreen() {
        return false;
    }

    @Override
    protected final String getLogTag() {
        return "BoomerangCallActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus registration and proximity lock taken here are undone in onDestroy.
        EventBus.getDefault().register(this);
        ProximityLock.acquire();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // multiCallPresenter must be set by initData before this runs.
        multiCallPresenter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the start in onResume.
        multiCallPresenter.stop();
    }

    @Override
    protected final void preInit() {

        Intent intent = getIntent();
        // The notification posted by showCallNotification sets this extra. The screen closes and the
        // manager resumes the call already in progress.
        if (intent.getBooleanExtra("extra_notify_call", false)) {
            log("onCreate INTENT_FROM_NOTIFICATION");
            BoomerangCallActivity.this.finish();
            MultiCallManager.getInstance().resumeCall();
        } else {
            // call_type defaults to 2. With no room id there is nothing to show: a type other than
            // 2 is passed to the manager to resume, and type 2 just finishes.
            int callType = intent.getIntExtra("call_type", 2);
            if (!intent.hasExtra("extra_room_id")) {
                if (callType != 2) {
                    finish();
                    MultiCallManager.getInstance().resumeWithIntent(intent);
                } else {
                    finish();
                }
                // Returns before super.preInit, so the base setup is skipped for a screen that is
                // already finishing.
                return;
            }

            // Phones are locked to portrait, while tablets keep whatever orientation they have.
            if (!ActionBarUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // A call type other than 2 asks whether to end the ongoing call and then place the new
            // call described by the intent extras.
            if (callType != 2) {
                Person person = intent.getParcelableExtra("person");
                if (endCallDialog == null || !endCallDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.End_current_call_description);
                    builder.setNegativeButton(R.string.Cancel, null);
                    builder.setPositiveButton(R.string.End_and_call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The current conference is left and the manager released before the
                            // new call is started.
                            ComponentHub.SingletonHolder.getInstance().confManager.leave();
                            MultiCallManager.getInstance().release();
                            BoomerangCallActivity.this.finish();
                            // Type 0 starts a call carrying the video flag, data id and scenario
                            // extras, and type 1 places a plain call to person.
                            if (callType == 0) {
                                boolean video = intent.getBooleanExtra("video", false);
                                int dataId = intent.getIntExtra("data_id", 0);
                                String scenario = intent.getStringExtra("scenario");
                                CallDelegate.startCallWithData(person, video, dataId, scenario);
                            } else if (callType == 1) {
                                CallDelegate.placeCall(BoomerangCallActivity.this, person);
                            } else if (callType == 2) {
                                ArrayList members = intent.getParcelableArrayListExtra("members");
                                CallDelegate.startGroupCall(person, false, true, members);
                            }
                        }
                    });
                    endCallDialog = builder.create();
                    // Cancel or a touch outside dismisses the prompt and leaves the current call
                    // running.
                    endCallDialog.setCanceledOnTouchOutside(true);
                    endCallDialog.show();
                }
            }
            String roomId = getIntent().getStringExtra("extra_room_id");
            // The log row for this rid must exist. clickListener, initViews and showCallNotification
            // all read room.
            room = NullChecks.requireNonNull(realm.where(WebCallLog.class).equalTo("rid", roomId).findFirst());
            // The base setup runs only after room has been loaded.
            super.preInit();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate took, before the base teardown runs.
        ProximityLock.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewCall(CallDelegate.EmptyHolder holder) {
        ComponentHub.SingletonHolder.getInstance().confManager.leave();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_boomerang_call;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    private static final class CallHandler extends WeakHandler<BoomerangCallActivity> {
        CallHandler(BoomerangCallActivity callActivity) {
            super(callActivity);
        }

        @Override
        public final void handleMessage(Message msg, BoomerangCallActivity callActivity) {
            switch (msg.what) {
                // Message 5 is the statistics-tap reset that clickListener schedules.
                case 5:
                    callActivity.clickCount = 0;
                    break;
            }
        }
    }

    @Override
    protected final void initViews() {
        Resources res = getResources();
        // The end button takes its colors from resources, while mute and speaker are styled
        // through styleCircleButton.
        mBtnEnd.setBackgroundNormalColor(res.getColor(R.color.call_menu_end_bg_normal_color));
        mBtnEnd.setBackgroundPressedColor(res.getColor(R.color.call_menu_end_bg_pressed_color));
        mBtnEnd.setBackgroundDisabledColor(res.getColor(R.color.call_menu_end_bg_disabled_color));
        mBtnEnd.setImageResource(R.drawable.ic_call_end);
        mBtnEnd.setOnClickListener(clickListener);

        styleCircleButton(mBtnMute, R.drawable.ic_br_call_mute);
        mBtnMute.setOnClickListener(clickListener);

        styleCircleButton(mBtnSpeaker, R.drawable.ic_br_call_speaker);
        mBtnSpeaker.setOnClickListener(clickListener);

        mStatisticView.setOnClickListener(clickListener);

        // From KitKat on, the bottom padding equals the navigation bar height, or 0 when there is
        // no bar, so the controls sit above that bar.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            int systemBars = 0;
            if (ActionBarUtils.hasNavigationBar(this)) {
                systemBars = ActionBarUtils.getNavigationBarHeight(this);
            }
            mViewMain.setPadding(0, 0, 0, systemBars);
        }

        TextView name = (TextView) findViewById(R.id.peer_name);
        name.setText(room.getName());

        TextView boomerangName = (TextView) findViewById(R.id.boomerang_name);
        // The first WebCall's label names the boomerang. With none, the view is INVISIBLE, so it
        // still keeps its space in the layout.
        if (!room.getWebCalls().isEmpty()) {
            boomerangName.setText(getString(R.string.boomerang_calling_label, room.getWebCalls().get(0).getLabel()));
        } else {
            boomerangName.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected final void initData() {
        MultiCallManager manager = MultiCallManager.getInstance();
        // This local presenter shadows the field, and bindPresenter copies it into the field used
        // by onResume and the click handlers.
        MultiCallPresenter multiCallPresenter = new MultiCallPresenter(this, manager, false);
        bindPresenter(multiCallPresenter);

        // Reuses a grid fragment already in the container, such as one restored by the fragment
        // manager, instead of adding a second one.
        GridViewPagerFragment container = (GridViewPagerFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (container == null) {
            container = GridViewPagerFragment.newInstance();
            FragmentHelper.addFragment(getSupportFragmentManager(), container, R.id.container);
        }
        // The GridViewPagerPresenter instance is not kept here. It only receives the fragment and
        // the manager's render factory.
        new GridViewPagerPresenter(container, manager.getRenderFactory());

        Intent i = getIntent();
        String roomId = i.getStringExtra("extra_room_id");
        // A join is requested only when the intent carries a non-empty room id. The password and
        // display name may be null.
        if (!StringUtils.isEmpty(roomId)) {
            String password = i.getStringExtra("extra_conference_password");
            String nickname = i.getStringExtra("extra_conference_display_name");
            multiCallPresenter.canJoin(roomId, password, nickname);
        }
    }

    @Override
    public void onBackPressed() {
        // Once exiting is set, a back press always reaches the default behavior.
        if (exiting) {
            super.onBackPressed();
            return;
        }

        // The first press is consumed only when overlay permission is missing and no permission
        // prompt is showing. In that case the prompt is shown and the next press leaves normally.
        exiting = true;
        boolean handled = true;
        if (permissionDialog != null && permissionDialog.isShowing() || PermissionUtil.hasOverlayPermission(this)) {
            handled = false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Popup_not_granted);
            builder.setMessage(getString(R.string.Popup_not_granted_description_format, LoginManager.getAppLabel()));
            // Enable asks for overlay permission. Back dismisses the prompt, but touches outside
            // it are ignored.
            builder.setPositiveButton(R.string.Enable, (dialog, which) -> requestOverlayPermission());
            builder.setCancelable(true);
            permissionDialog = builder.create();
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    private void requestOverlayPermission() {
        try {
            // A failure is only printed, and the screen stays as it is.
            PermissionUtil.requestPermission(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindPresenter(MeetingContract.LifecycleCallback presenter) {
        // Throws ClassCastException for any presenter that is not a MultiCallPresenter.
        multiCallPresenter = (MultiCallPresenter) presenter;
    }

    @Override
    public final void accept(Object presenter) {
        bindPresenter((MeetingContract.LifecycleCallback) presenter);
    }

    /** The room call is given up: leave the conference and close the screen. */
    static void onCallDenied(BoomerangCallActivity activity) {
        ComponentHub.SingletonHolder.getInstance().confManager.leave();
        MultiCallManager.getInstance().release();
        activity.finish();
    }

    @Override
    public final void close() {
        // Here, closing means finishing the screen.
        finish();
    }

    @Override
    public final void showConfirmDialog(int message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A zero id or an empty string leaves the dialog without a message, and OK is added only
        // if its label is non-empty. Back and outside touches cannot dismiss it.
        if (message != 0 && !StringUtils.isEmpty(getString(message))) {
            builder.setMessage(message);
        }
        if (!StringUtils.isEmpty(getString(android.R.string.ok))) {
            builder.setPositiveButton(android.R.string.ok, listener);
        }
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public final void showDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Fills the format with the conference capacity as text; for example, a capacity of 9
        // becomes "9".
        builder.setMessage(getString(R.string.Group_call_up_to_member_format,
                String.valueOf(ComponentHub.SingletonHolder.getInstance().confManager.getCapacity())));
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public final void setMuteStates(boolean enable, boolean isMuted) {
        mBtnMute.setEnabled(enable);
        // Selected only while enabled, so a disabled button never shows the muted state;
        // setSpeakerStates follows the same rule.
        mBtnMute.setSelected(enable && isMuted);
    }

    @Override
    public final void setVideoOn(boolean isVideoOn) {

    }

    @Override
    public final void setSpeakerStates(boolean enable, boolean isOpen) {
        mBtnSpeaker.setEnabled(enable);
        mBtnSpeaker.setSelected(enable && isOpen);
    }

    @Override
    public final void clearTitle() {

    }

    @Override
    public final void clearTimerText() {
        mChronometer.setText("");
    }


    @Override
    public final void showCallEnded() {
        mChronometer.stop();
    }

    @Override
    public final void showWaiting() {
        // The waiting text stands in the chronometer's place until setStartTime starts the count.
        mChronometer.setText(R.string.Waiting_others);
    }

    @Override
    public final void setStartTime(long base) {
        // Chronometer bases are on the elapsedRealtime clock, which the end button also relies on
        // when it computes the duration.
        mChronometer.setBase(base);
        mChronometer.start();
    }

    @Override
    public final void stopTimer() {
        mChronometer.stop();
    }

    @Override
    public final void refreshMenu() {
    }

    @Override
    public final void showMemberJoined(String userId) {
    }

    @Override
    public final void disableCameraButton() {
    }

    @Override
    public final void disableCameraSwitch() {
    }

    @Override
    public final void showMemberLeft(String userId) {
    }

    @Override
    public final void updateMenu(Menu menu, boolean isVideoOn) {
    }

    @Override
    public final void disableEndButton() {
        // Nothing in this class enables the end button again afterwards.
        mBtnEnd.setEnabled(false);
    }

    @Override
    public final void showCallNotification() {
        // An ongoing-call notification is posted only while a call is pending. It uses
        // startForeground when MtcService is running and a plain notify otherwise. cancelCallNotification
        // removes it through the same id.
        MultiCallManager topManager = MultiCallManager.getInstance();
        if (topManager.hasPendingCall()) {
            Context context = getApplicationContext();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The title is the room name. With a start time the text says talking and the
            // notification runs a chronometer from that time; with 0 it says waiting.
            builder.setContentTitle((CharSequence) topManager.getRoomName());
            builder.setSmallIcon(ActionBarUtils.getNotificationColor());
            if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                builder.setSmallIcon(R.drawable.ic_notify_icon_white);
                builder.setColor(ThemeManager.getPrimaryColor());
            } else {
                builder.setSmallIcon(R.drawable.ic_notify_icon);
            }
            builder.setOngoing(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setChannelId(NotificationChannelHelper.getChannelId());
            String text;
            if (topManager.getStartWall() != 0) {
                builder.setWhen(topManager.getStartWall());
                builder.setUsesChronometer(true);
                text = getString(R.string.Talking);
            } else {
                text = getString(R.string.Waiting_note);
            }
            builder.setTicker(text);
            builder.setContentText((CharSequence) text);
            Intent intent1 = new Intent(context, BoomerangCallActivity.class);
            intent1.putExtra("extra_notify_call", true);
            intent1.putExtra("extra_room_id", room.getRid());
            // Tapping the notification reopens this screen with extra_notify_call, which
            // preInit treats as a resume. FLAG_UPDATE_CURRENT replaces the extras of an
            // existing PendingIntent with request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            // Both paths use the R.integer.notify_call id, which is the same id
            // cancelCallNotification uses.
            MtcService service = MtcService.instance;
            if (service == null) {
                NotificationManager nm = NullChecks.requireNonNull((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
                nm.notify(getResources().getInteger(R.integer.notify_call), builder.build());
            } else {
                service.startForeground(getResources().getInteger(R.integer.notify_call), builder.build());
            }
        }
    }

    @Override
    public final void cancelCallNotification() {
        // Undoes showCallNotification using the same id, along the same service or notify path.
        MtcService service = MtcService.instance;
        if (service == null) {
            NotificationManager nm = NullChecks.requireNonNull((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
            nm.cancel(getResources().getInteger(R.integer.notify_call));
        } else {
            service.stopForeground(true);
        }
    }

    private void styleCircleButton(CircleButton button, @DrawableRes int resId) {
        // Sets the background colors for the normal, selected, pressed and disabled states, then
        // builds an icon drawable tinted per state.
        button.setBackgroundNormalColor(Color.parseColor("#DEE1E7"));
        button.setBackgroundSelectedColor(Color.parseColor("#e7e4f6"));
        button.setBackgroundPressedColor(Color.parseColor("#4DDEE1E7"));
        button.setBackgroundDisabledColor(Color.parseColor("#e7eaef"));
        // Each state call selects the state that the next color assignment applies to;
        // defaultState comes last.
        StateDrawableBuilder builder = new StateDrawableBuilder(this).useResource(resId).selectedState();
        builder.color = Color.parseColor("#7540ee");
        builder = builder.pressedState();
        builder.color = Color.parseColor("#ae93f2");
        builder = builder.disabledState();
        builder.color = Color.parseColor("#8d94a5");
        builder = builder.defaultState();
        builder.color = Color.parseColor("#323c5a");
        button.setImageDrawable(builder.build());
    }
}
