/*
 * Shows an incoming ring for a stored web call log, found by the "webCallLogRid" extra, with a
 * ringtone or vibration, and lets the user answer or ignore it. Ignoring it, pressing back, or a
 * sixty-second timeout from the handler each run a Realm transaction, log an analytics event, send
 * a copy of the log's status and finish the screen. answerCall starts a group call with the first
 * web call's password. While showNotification stays true, leaving the screen posts a notification
 * that reopens this activity with the same extras. A sticky TextHolder event carrying the log's
 * rid also closes the screen.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import com.cyvabex.R;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.data.TextHolder;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.db.WebCallLog;
import com.zenrimex.cyvabex.group.meeting.CallNotificationHelper;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.CallVibration;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.NotificationChannelHelper;
import com.cyvabex.ui.RingtonePlayer;
import com.cyvabex.ui.ThemeManager;
import com.cyvabex.view.CircleButton;

import org.greenrobot.eventbus.ThreadMode;

public class BoomerangCallingActivity extends BoomerangBaseActivity {

    /**
     * Picks the request by cameraOn: requestCallPermissions when video is on,
     * requestAudioPermission otherwise. The outcome comes back through onRequestPermissionsResult.
     */
    @OnClick(R.id.circle_button_join)
    public void onClickJoin(final View view) {
        if (cameraOn) {
            BoomerangCallingPermissions.requestCallPermissions(this);
        } else {
            BoomerangCallingPermissions.requestAudioPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results on to BoomerangCallingPermissions, so it can
        // react once the user has answered the dialog.
        BoomerangCallingPermissions.onPermissionsResult(this, requestCode, grantResults);
    }


    @OnClick(R.id.circle_button_ignore)
    public void onClickIgnore(final View view) {
        showNotification = false;
        // Ignoring shares the back button's decline path, so both produce the same transaction,
        // event and status message.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Must be false before finish(); onPause runs as the activity leaves and would otherwise
        // post an incoming-call notification for a call that was just declined.
        showNotification = false;
        // executeTransaction runs synchronously, so the copy taken two lines below already carries
        // the fields written in this transaction.
        realm.executeTransaction(new BoomerangCallingChangeListener(this));
        Analytics2.logEvent(this, "webCallLogDecline");
        MessageManager.sendWebCallStatus(webCallLog.copy());
        finish();
    }

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.circle_button_join)
    CircleButton mCircleButtonJoin;
    @BindView(R.id.circle_button_ignore)
    CircleButton mCircleButtonIgnore;

    /**
     * Managed Realm object looked up in onCreate. The decline path, the timeout handler and the
     * notification all read it, and writes to it must happen inside realm transactions.
     */
    WebCallLog webCallLog;
    private boolean cameraOn;
    /**
     * Stays true until the call is declined, answered, timed out or ended elsewhere. While it is
     * true, sending the screen to the background posts a notification, so the ringing call can
     * still be reached.
     */
    private boolean showNotification = true;
    private RingtonePlayer ringer;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_boomerang_calling;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false. launch always passes false, while the notification intent passes back
        // the value this instance holds.
        cameraOn = getIntent().getBooleanExtra("cameraOn", false);
        String rid = getIntent().getStringExtra("webCallLogRid");
        // A rid with no stored log fails here at once, instead of failing later with a null log.
        webCallLog = NullChecks.requireNonNull(realm.where(WebCallLog.class).equalTo("rid", rid).findFirst());
        tvName.setText(webCallLog.getName());
        // Expects the log to hold at least one web call; get(0) on an empty list throws.
        tvLabel.setText(getString(R.string.boomerang_calling_label, NullChecks
                .requireNonNull(webCallLog.getWebCalls().get(0)).getLabel()));
        // Join gets the redial colour set and the answer icon, and Ignore gets the end-call colour
        // set and the end icon.
        mCircleButtonJoin.setBackgroundNormalColor(getResources().getColor(R.color.call_menu_redial_bg_normal_color));
        mCircleButtonJoin.setBackgroundPressedColor(getResources().getColor(R.color.call_menu_redial_bg_pressed_color));
        mCircleButtonJoin.setBackgroundDisabledColor(getResources().getColor(R.color.call_menu_redial_bg_disabled_color));
        mCircleButtonJoin.setImageResource(R.drawable.ic_call_answer);

        mCircleButtonIgnore.setBackgroundNormalColor(getResources().getColor(R.color.call_menu_end_bg_normal_color));
        mCircleButtonIgnore.setBackgroundPressedColor(getResources().getColor(R.color.call_menu_end_bg_pressed_color));
        mCircleButtonIgnore.setBackgroundDisabledColor(getResources().getColor(R.color.call_menu_end_bg_disabled_color));
        mCircleButtonIgnore.setImageResource(R.drawable.ic_call_end);

        // Creates the player only once; onDestroy stops the same instance.
        if (ringer == null) {
            ringer = new RingtonePlayer();
        }
        ringer.ringOrVibrate(getApplicationContext(), 2);
        // Registering makes onCallEnded receive TextHolder events. Because the subscription is
        // sticky, an event posted before registration is delivered right away.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // the call counts as missed when nobody answers within a minute
        handler.sendEmptyMessageDelayed(CallingHandler.COMPLETE_WEB_CALL_LOG, 60 * 1000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Announces the ringing state once the activity exists. The decline and timeout paths send
        // the status again after their transactions.
        MessageManager.sendWebCallStatus(webCallLog.copy());
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final String getPageName() {
        return "BoomerangCallingActivity";
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (showNotification) {
            WebCallLog tCallLog = webCallLog;
            boolean cameraOn = this.cameraOn;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(JApplication.instance);
            builder.setContentTitle((CharSequence) tCallLog.getName());
            // Unlike onCreate, this guards against a log with no web calls and then simply leaves
            // out the content text.
            if (!tCallLog.getWebCalls().isEmpty()) {
                builder.setContentText((CharSequence) getString(R.string.boomerang_calling_label,
                        tCallLog.getWebCalls().first().getLabel()));
            }
            // -1 sets every default bit (sound, vibration, lights), and priority 1 is the high
            // priority level.
            builder.setDefaults(-1);
            builder.setPriority(1);
            builder.setSound(NotificationChannelHelper.getCallSound());
            builder.setChannelId(NotificationChannelHelper.getChannelId());
            // API 21 and later get the white icon tinted with the theme colour; older versions use
            // the plain icon.
            if (SdkVersion.isSdkAtLeast(21)) {
                builder.setSmallIcon(R.drawable.ic_notify_icon_white);
                builder.setColor(ThemeManager.getPrimaryColor());
            } else {
                builder.setSmallIcon(R.drawable.ic_notify_icon);
            }
            Intent intent = new Intent(JApplication.instance, BoomerangCallingActivity.class).putExtra("cameraOn", cameraOn);
            intent.putExtra("webCallLogRid", tCallLog.getRid());
            // NEW_TASK is required when starting from the application context. SINGLE_TOP with
            // CLEAR_TOP brings back an existing instance instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any earlier pending
            // intent, so a tap opens the most recent log.
            builder.setContentIntent(PendingIntent.getActivity(JApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setVibrate(CallVibration.getPattern());
            ((NotificationManager) JApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(JApplication.instance.getResources().getInteger(R.integer.notify_web_call), builder.build());
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout, so no missed-call transaction runs for a screen that is
        // already gone.
        handler.removeMessages(CallingHandler.COMPLETE_WEB_CALL_LOG);

        CallNotificationHelper.cancelNotification();

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (ringer != null) {
            ringer.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Clears showNotification first so that finishing does not post a notification. It then starts
     * a group call keyed by the log's rid and name, with the first web call's password and the
     * current camera choice.
     */
    final void answerCall() {
        showNotification = false;
        CallNotificationHelper.cancelNotification();
        Analytics2.logEvent(this, "webCallLogAnswer");
        WebCall webCall = NullChecks.requireNonNull(webCallLog.getWebCalls().get(0));
        CallDelegate.startGroupCall(Person.create("", webCallLog.getRid(), webCallLog.getName()),
                webCall.getPwd(), cameraOn, false, null, true);
        finish();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCallEnded(TextHolder btn) {
        if (TextUtils.equals(btn.text, webCallLog.getRid())) {
            showNotification = false;
            finish();
        }
    }

    private CallingHandler handler = new CallingHandler(this);

    /**
     * handleMessage receives the activity the handler was built with, passed in as an Object, and
     * casts it back.
     */
    private static final class CallingHandler extends WeakHandler {

        /**
         * Message id for the unanswered timeout; onDestroy removes pending messages by this id.
         */
        static final int COMPLETE_WEB_CALL_LOG = 16;

        CallingHandler(BoomerangCallingActivity activity) {
            super(activity);
        }

        @Override
        public final void handleMessage(final Message msg,
                                        final Object activity) {
            final BoomerangCallingActivity a = (BoomerangCallingActivity) activity;
            switch (msg.what) {
                case COMPLETE_WEB_CALL_LOG: {
                    // Follows the same order as the decline path: clear the flag, write, log the
                    // event, send the copy, finish.
                    a.showNotification = false;
                    a.realm.executeTransaction(new BoomerangCallingUpdateListener(a));
                    Analytics2.logEvent(a, "webCallLogMissed");
                    MessageManager.sendWebCallStatus(a.webCallLog.copy());
                    a.finish();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /** Inside a transaction: the ring was declined, and the log is read. */
    static void onCallChanged(BoomerangCallingActivity a) {
        a.webCallLog.setStatus(3);
        a.webCallLog.setRead(true);
    }

    /** Inside a transaction: nobody answered in time, and the log stays unread. */
    static void onCallUpdated(BoomerangCallingActivity a) {
        a.webCallLog.setStatus(5);
        a.webCallLog.setRead(false);
    }

    /**
     * Starts the ringing screen for a stored log with the camera off. NEW_TASK allows callers
     * without an activity context. If an instance is already on top, it receives the intent
     * instead of a new one being created.
     */
    public static void launch(Context context,
                              String webCallLogRid) {
        DebugLog.info("WebCall", "launch BoomerangCallingActivity with " + webCallLogRid);
        Intent intent = new Intent(context, BoomerangCallingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("webCallLogRid", webCallLogRid);
        intent.putExtra("cameraOn", false);
        context.startActivity(intent);
    }
}
