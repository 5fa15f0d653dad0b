/*
 * Receives a meeting invite as intent extras and hands it from IntentService's worker thread to
 * the main thread. launch packs the group id, inviter name, message id and video flag.
 * onHandleIntent copies them into fields and posts the runnable that MeetingInviteRunnable creates
 * for this service. Intents with an empty or missing group id are dropped.
 */
package com.zenrimex.cyvabex.group.meeting;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.cyvabex.ui.DebugLog;

public class MeetingInviteService extends IntentService {

    private static final String PARA_GROUPID = "groupId";
    private static final String PARA_INVITER_NAME = "inviterName";
    private static final String PARA_MESSAGE_ID = "messageId";
    private static final String PARA_CAMERA_ON = "cameraOn";

    public MeetingInviteService() {
        super("MeetingInviteService");
    }

    public MeetingInviteService(String name) {
        super(name);
    }

    String groupId;
    String inviterName;
    String messageId;
    boolean cameraOn;

    /**
     * isVideo is stored under the cameraOn key, and these key strings match the ones the invite
     * activity reads.
     */
    public static void launch(Context context, String groupId, boolean isVideo, String inviterName, String messageId) {
        DebugLog.info("MeetingInviteService", "launch groupId:" + groupId + " inviterName:" + inviterName + " messageId:" + messageId);
        Intent intent = new Intent(context, MeetingInviteService.class);
        intent.putExtra(PARA_GROUPID, groupId);
        intent.putExtra(PARA_INVITER_NAME, inviterName);
        intent.putExtra(PARA_MESSAGE_ID, messageId);
        intent.putExtra(PARA_CAMERA_ON, isVideo);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        DebugLog.info("MeetingInviteService", "onHandleIntent " + intent);
        if (intent != null) {
            groupId = intent.getStringExtra(PARA_GROUPID);
            inviterName = intent.getStringExtra(PARA_INVITER_NAME);
            messageId = intent.getStringExtra(PARA_MESSAGE_ID);
            cameraOn = intent.getBooleanExtra(PARA_CAMERA_ON, false);
            if (!TextUtils.isEmpty(groupId)) {
                // Posted to the main looper because onHandleIntent runs on a worker thread. The
                // runnable is built from this service only after the fields have been set.
                new Handler(getMainLooper()).post(MeetingInviteRunnable.create(this));
            }
        }
    }
}
