/*
 * Full-screen invite to a group call that rings, shows the group's name and avatar, and offers
 * join or ignore. On creation it reads the invite from intent extras, starts ringing, takes the
 * proximity lock and schedules a 60-second dismissal. It then registers a meeting listener that
 * loads the group once, refreshing group relations first if the group is not stored. Joining first
 * requests permissions, and joinCall then starts the call. Ignoring sends a rejection once the
 * room query returns, and a matching meeting-ended event closes the screen. onDestroy undoes what
 * onCreate acquired.
 */
package com.zenrimex.cyvabex.group.meeting;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvabex.R;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.MarkReadTask;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.NotificationChannelHelper;
import com.cyvabex.ui.ProximityLock;
import com.cyvabex.ui.RingtonePlayer;
import com.cyvabex.ui.ThemeManager;
import com.cyvabex.view.CircleButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingInviteActivity extends BaseActivity {

    /**
     * Delivers delayed messages to the activity; handleMessage receives the activity as obj and
     * casts it back.
     */
    private final static class MeetingHandler extends WeakHandler {
        public MeetingHandler(MeetingInviteActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, Object obj) {
            // Both timeout codes act as if the user had pressed ignore.
            switch (msg.what) {
                case TIMEOUT_DISMISS:
                    ((MeetingInviteActivity) obj).onClickIgnore(null);
                    break;
                case RING_VIBRATE:
                    ((MeetingInviteActivity) obj).onClickJoin(null);
                    break;
                case TIMEOUT_CALLBACK:
                    ((MeetingInviteActivity) obj).onClickIgnore(null);
                    break;
            }
        }
    }

    private static final int TIMEOUT_CALLBACK = 14;
    private static final int RING_VIBRATE = 15;
    private static final int TIMEOUT_DISMISS = 16;

    /**
     * The same extra key strings appear in MeetingInviteService and in the notification intent
     * built by showPushMsg.
     */
    private static final String PARA_GROUPID = "groupId";
    private static final String PARA_INVITER_NAME = "inviterName";
    private static final String PARA_MESSAGE_ID = "messageId";
    private static final String PARA_CAMERA_ON = "cameraOn";

    @BindView(R.id.iv_avatar)
    AvatarView mIvAvatar;
    @BindView(R.id.tv_group_name)
    TextView mTvGroupName;
    @BindView(R.id.tv_memo)
    TextView mTvMemo;
    @BindView(R.id.vg_root)
    ViewGroup mVgRoot;
    @BindView(R.id.circle_button_ignore)
    CircleButton mCircleButtonIgnore;
    @BindView(R.id.circle_button_join)
    CircleButton mCircleButtonJoin;

    String groupId;
    /**
     * Null until the group is found locally, which is why several paths check it before use.
     */
    GroupEntity groupConversation;
    private String inviterName;
    private String messageId;
    private boolean cameraOn;
    private RingtonePlayer ringer;
    private boolean joined;

    /**
     * Lets only the first members update for this group trigger loading.
     */
    private boolean pendingLoad = true;
    private MeetingHandler handler = new MeetingHandler(this);
    private final MeetingManager.GroupListener groupListener = new MeetingManager.GroupListener() {
        @Override
        public void onMembersUpdated(String groupId, List<ServerMember> newMembers, List<ServerMember> delMembers) {
            // Guard.
            if (!pendingLoad || !TextUtils.equals(groupId, MeetingInviteActivity.this.groupId)) {
                return;
            }
            // Cleared before the lookup, so later updates are ignored even if the group is still
            // missing.
            pendingLoad = false;
            groupConversation = GroupRepository.findGroup(realm, MeetingInviteActivity.this.groupId);
            // A missing or deleted Realm record triggers a relations refresh from the stored sync
            // time, after which the group is looked up again.
            if (groupConversation == null || !groupConversation.isValid()) {
                GroupManager.refreshRelations(GroupRepository.getSyncTime(realm), new GroupManager.GroupRefreshCallback() {
                    @Override
                    public void onSuccess() {
                        groupConversation = GroupRepository.findGroup(realm, MeetingInviteActivity.this.groupId);
                        // If the group is still absent, nothing happens here and the screen stays
                        // until the timeout or the user dismisses it.
                        if (groupConversation != null) {
                            refreshOrFinish();
                        }
                    }

                    @Override
                    public void onStart2() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } else {
                refreshOrFinish();
            }
        }

        @Override
        public void onMeetingChanged() {
        }
    };

    /**
     * NEW_TASK allows launching from a non-activity context. SINGLE_TOP with CLEAR_TOP reuses an
     * existing invite screen instead of stacking another one.
     */
    public static void start(Context context, String groupId, boolean cameraOn, String inviterName, String messageId) {
        Intent intent = new Intent(context, MeetingInviteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PARA_GROUPID, groupId);
        intent.putExtra(PARA_CAMERA_ON, cameraOn);
        intent.putExtra(PARA_INVITER_NAME, inviterName);
        intent.putExtra(PARA_MESSAGE_ID, messageId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_call_invite;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected String getPageName() {
        return "MeetingInviteActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        super.onCreate(savedInstanceState);
        applySystemUiFlags();

        groupId = getIntent().getStringExtra(PARA_GROUPID);
        inviterName = getIntent().getStringExtra(PARA_INVITER_NAME);
        messageId = getIntent().getStringExtra(PARA_MESSAGE_ID);
        // A missing flag defaults to false, which onClickJoin treats as a voice invite.
        cameraOn = getIntent().getBooleanExtra(PARA_CAMERA_ON, false);
        // May be null if the group is not stored yet; groupListener fills it in later.
        groupConversation = GroupRepository.findGroup(realm, groupId);
        joined = false;

        mTvMemo.setText(getString(R.string.Somebody_invites_you_to_voice_call_format, inviterName));

        // On KitKat and later, the root's bottom is padded by the navigation bar's height.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            int height = ActionBarUtils.getNavigationBarHeight((Activity) this);
            mVgRoot.setPadding(0, 0, 0, height);
        }

        Resources resources = getResources();
        mCircleButtonJoin.setBackgroundNormalColor(resources.getColor(R.color.call_menu_redial_bg_normal_color));
        mCircleButtonJoin.setBackgroundPressedColor(resources.getColor(R.color.call_menu_redial_bg_pressed_color));
        mCircleButtonJoin.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_redial_bg_disabled_color));
        mCircleButtonJoin.setImageResource(R.drawable.call_redial_voice_state);
        mCircleButtonIgnore.setBackgroundNormalColor(resources.getColor(R.color.call_menu_end_bg_normal_color));
        mCircleButtonIgnore.setBackgroundPressedColor(resources.getColor(R.color.call_menu_end_bg_pressed_color));
        mCircleButtonIgnore.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_end_bg_disabled_color));
        mCircleButtonIgnore.setImageResource(R.drawable.call_end_state);

        // Needed for onMeetingEnded; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        if (ringer == null) {
            ringer = new RingtonePlayer();
        }
        ringer.ringOrVibrate(getApplicationContext(), 2);
        // Held for the whole invite and released in onDestroy.
        ProximityLock.acquire();
        // After 60 s (60 * 1000 ms) without an answer, the handler treats the invite as ignored.
        handler.sendEmptyMessageDelayed(TIMEOUT_DISMISS, 60 * 1000);
        // Shows whatever group data is already stored; the listener can refresh it later.
        refreshGroupInfo();
        // The listener is added before the query, so an update that follows the query finds it
        // registered.
        MeetingManager.addListener(groupListener);
        MeetingManager.queryMeeting(groupId);
    }

    private void refreshGroupInfo() {
        // Does nothing while the group is unknown, leaving the layout's defaults in place.
        if (groupConversation != null) {
            mTvGroupName.setText(groupConversation.getName());
            mIvAvatar.setAvatarWithColor(null, null, groupConversation.getName(), -1, R.drawable.avatar_group);
        }
    }

    @Override
    protected void onDestroy() {
        log("onDestroy");
        // Releases everything onCreate set up, so a closed invite stops ringing and no pending
        // timeout calls back into a finished activity.
        MeetingManager.removeListener(groupListener);
        handler.removeMessages(TIMEOUT_DISMISS);
        handler.removeMessages(TIMEOUT_CALLBACK);
        ProximityLock.release();
        if (ringer != null) {
            ringer.stopPlayback();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        log("onPause");
        super.onPause();

        // Leaving the screen without joining keeps the invite reachable as a notification.
        // joinCall sets joined first, so joining posts no notification, and an ignored or ended
        // invite finishes the screen, so it posts none either.
        if (!joined && !isFinishing() && groupConversation != null) {
            showPushMsg(groupConversation, cameraOn, inviterName);
        }
    }

    /**
     * Posts a high-priority notification that reopens this screen with the same four extras. It is
     * tagged with the group id, so a repeated invite for the same group replaces the earlier
     * notification instead of adding one.
     */
    private void showPushMsg(GroupEntity group, boolean cameraOn, String inviterName) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(JApplication.instance);
        builder.setContentTitle(group.getName());
        builder.setContentText(getString(R.string.Somebody_invites_you_to_voice_call_format, inviterName));
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        builder.setLargeIcon(ActionBarUtils.getLargeIcon());

        // Lollipop and later use the white icon tinted with the theme's primary color.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            builder.setSmallIcon(R.drawable.ic_notify_icon_white);
            builder.setColor(ThemeManager.getPrimaryColor());
        } else {
            builder.setSmallIcon(R.drawable.ic_notify_icon);
        }

        final Intent notificationIntent = new Intent(JApplication.instance, MeetingInviteActivity.class).putExtra(PARA_CAMERA_ON, cameraOn)
                .putExtra(PARA_GROUPID, groupId).putExtra(PARA_INVITER_NAME, inviterName).putExtra(PARA_MESSAGE_ID, messageId);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT writes the new extras into an already existing matching pending
        // intent instead of keeping its old ones.
        final PendingIntent pendingIntent = PendingIntent.getActivity(JApplication.instance, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // A channel id is required for the notification to appear on Android 8.0 and later.
        builder.setChannelId(NotificationChannelHelper.getChannelId());
        NotificationManager notifyManager = (NotificationManager) JApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = getResources().getInteger(R.integer.notify_group_call);
        notifyManager.notify(group.getId(), id, builder.build());
    }

    @OnClick(R.id.circle_button_join)
    public void onClickJoin(View view) {
        // Chooses the permission request by cameraOn; the call itself is started by joinCall, not
        // here.
        if (cameraOn) { // Video.
            MeetingInvitePermissions.requestAvPermission(this);
        } else { // Audio.
            MeetingInvitePermissions.requestAudioPermission(this);
        }
    }

    void joinCall() {
        joined = true;
        // The name is empty when the group never loaded.
        String name = groupConversation == null ? "" : groupConversation.getName();
        GroupCallNotifications.cancelNotification(groupId);

        saveCallLogAsync(groupId, messageId);
        CallDelegate.startGroupCall(Person.create("", groupId, name), cameraOn, false, null);
        finish();
    }

    /**
     * Queues a MarkReadTask through TaskRunner for a CallLog that holds the group id and message
     * id, so the click handler does not wait for it.
     */
    private void saveCallLogAsync(final String groupId, final String messageId) {
        CallLog callLog = new CallLog();
        callLog.setUid(groupId);
        callLog.setMessageId(messageId);
        TaskRunner.run(new MarkReadTask(callLog));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result on together with this activity, so the permission helper can act on
        // it.
        MeetingInvitePermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @OnClick(R.id.circle_button_ignore)
    public void onClickIgnore(View view) {
        // Rejecting needs the room's conf uri. So this registers a callback, queries the room by
        // group id under that callback's request id, and rejects once the query succeeds. The
        // screen finishes at once without waiting for the answer.
        final int requestId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int result, String data) {
                // On success the JSON data carries the conf uri used for the rejection; a failed
                // query rejects nothing.
                if ("MtcConfQueryOkNotification".equals(name)) {
                    try {
                        final JSONObject jb = new JSONObject(data);
                        //房间相关信息回来了
                        MtcConf.Mtc_ConfCandidateReject(jb.optString("MtcConfUriKey"), 0, UserIdHelper.getUid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("MtcConfQueryDidFailNotification".equals(name)) {
                }

                // Removed after the first notification it receives, whatever its result, so it
                // runs once.
                MtcNotify.removeCallback(result, this);
            }
        });
        MtcConf.Mtc_ConfQueryRoom(0, groupId, requestId);

        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeetingEnded(MeetingEvents.MeetingEndedEvent event) {
        if (TextUtils.equals(event.groupId, groupId)) {
            finish();
        }
    }

    /**
     * With the group known, asks GroupManager to fetch group data since its last update and
     * redraws the name and avatar. Otherwise there is no group to show, and the screen closes.
     */
    void refreshOrFinish() {
        if (groupConversation != null) {
            GroupManager.fetchAllGroups(groupId, groupConversation.getLastUpdated());
            refreshGroupInfo();
        } else {
            finish();
        }
    }
}
