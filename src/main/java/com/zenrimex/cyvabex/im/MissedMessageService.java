/*
 * Handles intents sent from notifications: quick replies and call-backs, returning to a call or a
 * tab of the main screen, and dismissing notifications. onHandleIntent sorts intents by action.
 * The reply action does not act directly but posts message 9000 with the intent to MessageHandler.
 * The handler places the call or sends or opens the message, then marks the conversation or call
 * log read. A null intent, an unknown action or a reply without a uid is ignored.
 */
package com.zenrimex.cyvabex.im;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.zenrimex.cyvabex.CallActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.message.CallLogManager2;
import com.zenrimex.cyvabex.notify.MissedCallNotifier;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.zenrimex.cyvabex.notify.UnreadMessageNotifier;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.ui.CallDelegate;

public class MissedMessageService extends IntentService {

    /**
     * Created with the service instance as its referent, which handleMessage receives back as its
     * referent argument.
     */
    private final Handler handler = new MessageHandler(this);

    public MissedMessageService() {
        super("MissedMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.zenrimex.cyvabex.action.REPLY".equals(action)) {
            String uid = intent.getStringExtra("uid");
            if (!TextUtils.isEmpty(uid)) {
                // The whole intent travels as the message object, and handleMessage checks its
                // type before using it.
                handler.obtainMessage(9000, intent).sendToTarget();
            }
        } else if ("com.zenrimex.cyvabex.action.RETURN_TO_CALL".equals(action)) {
            // While the call screen is active, both return actions bring CallActivity forward with
            // the new_logs_intent extra instead of opening a tab. Otherwise RETURN_TO_CALL opens
            // tab 1 and RETURN_TO_MESSAGE opens tab 0.
            if (CallDelegate.isCallActivityActive()) {
                Intent callIntent = new Intent(this, CallActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing CallActivity instead of stacking a
                // new one. NEW_TASK is required when starting an activity from a service context.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.putExtra("new_logs_intent", true);
                startActivity(callIntent);
            } else {
                MainActivity.startWithTab(this, 1);
            }
        } else if ("com.zenrimex.cyvabex.action.RETURN_TO_MESSAGE".equals(action)) {
            if (CallDelegate.isCallActivityActive()) {
                Intent callIntent = new Intent(MissedMessageService.this, CallActivity.class);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.putExtra("new_logs_intent", true);
                startActivity(callIntent);
            } else {
                MainActivity.startWithTab(this, 0);
            }
        } else if ("com.zenrimex.cyvabex.action.DELETE".equals(action)) {
            String uid = intent.getStringExtra("uid");
            // Type 1 clears every notification, 2 cancels only the missed call for uid, and 3
            // cancels only the unread message for uid. The default 0, or any other value, does
            // nothing.
            int deleteType = intent.getIntExtra("deleteType", 0);
            if (deleteType == 1) {
                NotificationManagerHelper.clearAllNotifications();
            } else if (deleteType == 2) {
                MissedCallNotifier.cancelMissedCall(uid);
            } else if (deleteType == 3) {
                UnreadMessageNotifier.cancelUnreadMessage(uid);
            }
        }
    }

    private static final class MessageHandler extends WeakHandler {

        public MessageHandler(MissedMessageService referent) {
            super(referent);
        }

        @Override
        public final void handleMessage(Message msg, Object referent) {
            MissedMessageService s = (MissedMessageService) referent;
            switch (msg.what) {
                case 9000:
                    if (msg.obj instanceof Intent) {
                        Intent intent = (Intent) msg.obj;

                        MtcCliCfg.Mtc_CliCfgSetWaitMsBeforeSuspend(0);
                        JApplication.enterBackground();

                        int callLogType = intent.getIntExtra("call_log_type", -1);
                        String name = intent.getStringExtra("name");
                        String uri = intent.getStringExtra("uri");
                        String uid = intent.getStringExtra("uid");
                        boolean fromMessage = intent.getBooleanExtra("fromMessage", false);
                        CharSequence message = null;
                        // The reply text comes from the notification's RemoteInput results under
                        // key_text_reply. It stays null when the intent carries none.
                        Bundle bundle = RemoteInput.getResultsFromIntent(intent);
                        if (bundle != null) {
                            message = bundle.getCharSequence("key_text_reply");
                        }
                        // Type defaults to 1. Types 1 and 2 start a call, passing true only for
                        // type 1. For type 3, a typed reply such as "ok" goes straight to
                        // sendTextMessage, and an empty reply opens MessageActivity instead. Any
                        // other type starts nothing.
                        int requestType = intent.getIntExtra("type", 1);
                        Person person = Person.create(uri, uid, name);

                        if (requestType == 1 || requestType == 2) {
                            CallDelegate.startCall(person, requestType == 1, "notification_call_back");
                        } else if (requestType == 3) {
                            if (!TextUtils.isEmpty(message)) {
                                MessageManager.sendTextMessage(person, message.toString());
                            } else {
                                MessageActivity.launchNewTask(s, person, "MissedMessageService");
                                // The analytics event is logged only for call log type 11, and
                                // only when the chat screen is opened.
                                if (callLogType == 11) {
                                    Analytics2.logEvent(s, "joinedCyvaBexNotificationOpen",
                                        new String[] {
                                            "from", "addedFriends"
                                        });
                                }
                            }
                        }

                        // Runs for every request type, unknown ones included. Message intents mark
                        // the chat read, and all others mark the call logs read.
                        if (fromMessage) {
                            MessageManager.markRead(uid, uri);
                        } else {
                            CallLogManager2.getInstance().markCallsRead(uid, uri);
                        }
                    }
                    break;
            }
        }
    }
}
