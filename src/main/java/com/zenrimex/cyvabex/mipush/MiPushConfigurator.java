/*
 * Builds one JSON object of MiPush settings and passes its string form to Mtc_CliSetPushParm. The
 * settings cover call invites, text messages, each message info type, group updates, system types
 * and notification types. Each category gets a payload template with ${...} placeholders, an
 * expiration, a resend count and interval, and a pass-through flag. The receiver's onCommandResult
 * calls this after a successful registration with the new regId.
 */
package com.zenrimex.cyvabex.mipush;

import android.content.Context;

import com.zenrimex.cyvabex.im.MessageManager;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.DebugLog;

import org.json.JSONObject;

public final class MiPushConfigurator {

    public static String sAppId;
    public static String sRegId;

    public static void configure(Context context, String regId) {
        // 当前的账号
        final String accountId = MtcUeDb.Mtc_UeDbGetAccountId();
        // A raw JSON member, "to":"<account>", spliced as text into every string payload template,
        // so each push names the current account.
        final String to = "\"to\":\"" + accountId + "\"";

        JSONObject jsonObject = new JSONObject();
        try {
            // The app id sent is the application's package name.
            jsonObject.put("Notify.MiPush.AppId", context.getPackageName());
            jsonObject.put("Notify.MiPush.RegId", regId);

            // 呼叫相关
            jsonObject.put("Notify.MiPush.Invite.Payload", "{"
                    + "\"calltype\":\"${MediaType}\","
                    + "\"caller\":\"${Caller}\","
                    + "\"callid\":\"${CallId}\","
                    + to + ","
                    + "\"resend\":\"${ResendIndex}\""
                    + "}");
            // All numeric settings are stored as JSON strings, not numbers.
            jsonObject.put("Notify.MiPush.Invite.Expiration", "1209600"); // 最大有效期14天
            jsonObject.put("Notify.MiPush.Invite.ResendCount", "10"); // 一次重发10
            jsonObject.put("Notify.MiPush.Invite.ResendTimeout", "10"); // 重发间隔10s
            jsonObject.put("Notify.MiPush.Invite.PassThrough", "1"); // 透传

            // 普通消息
            jsonObject.put("Notify.MiPush.Message.Text.Payload", "{"
                    + "\"sender\": \"${Sender}\","
                    + "\"text\":\"${Text}\","
                    + to + ","
                    + "\"resend\":\"${ResendIndex}\""
                    + "}");
            jsonObject.put("Notify.MiPush.Message.Text.Expiration", "1209600"); // 最大有效期14天
            jsonObject.put("Notify.MiPush.Message.Text.ResendCount", "5"); // 一次重发5
            jsonObject.put("Notify.MiPush.Message.Text.ResendTimeout", "20"); // 重发间隔20s
            jsonObject.put("Notify.MiPush.Message.Text.PassThrough", "1"); // 透传

            // 消息重发的属性
            String[] message_info_messageTypes = MessageManager.messageTypes;
            // Adds one block of five keys per message type, named
            // Notify.MiPush.Message.Info.<type>.
            for (String type : message_info_messageTypes) {
                String key = "Notify.MiPush.Message.Info." + type;
                jsonObject.put(key + ".Payload", "{\"sender\":\"${Sender}\", " + to + ",\"resend\":\"${ResendIndex}\"}");
                jsonObject.put(key + ".Expiration", "1209600"); // 最大有效期14天
                jsonObject.put(key + ".ResendCount", "5"); // 一次重发5
                jsonObject.put(key + ".ResendTimeout", "20"); // 重发间隔20
                jsonObject.put(key + ".PassThrough", "1"); // 透传
            }

            // 信息变更
            jsonObject.put("Notify.MiPush.Group.Update.Payload", "{"
                    + "\"command\":\"Group.Update\","
                    + to + ","
                    + "\"resend\":\"${ResendIndex}\""
                    + "}");
            jsonObject.put("Notify.MiPush.Group.Update.Expiration", "1209600"); // 最大有效期14天
            jsonObject.put("Notify.MiPush.Group.Update.ResendCount", "1"); // 一次重发1
            jsonObject.put("Notify.MiPush.Group.Update.ResendTimeout", "20"); // 重发间隔20s
            jsonObject.put("Notify.MiPush.Group.Update.PassThrough", "1"); // 透传

            // 系统消息
            String[] message_info_systemTypes = MessageManager.systemTypes;
            // System types use the separate prefix Message.System.Info, so they never collide with
            // the message info keys.
            for (String type : message_info_systemTypes) {
                String key = "Notify.MiPush.Message.System.Info." + type;
                jsonObject.put(key + ".Payload", "{\"sender\":\"${Sender}\", " + to + ",\"resend\":\"${ResendIndex}\"}");
                jsonObject.put(key + ".Expiration", "1209600"); // 最大有效期14天
                jsonObject.put(key + ".ResendCount", "5"); // 一次重发5
                jsonObject.put(key + ".ResendTimeout", "20"); // 重发间隔20s
                jsonObject.put(key + ".PassThrough", "1"); // 透传
            }

            String[] message_info_notificationTypes = MessageManager.notificationTypes;
            for (String type : message_info_notificationTypes) {
                // This uses the same prefix as the messageTypes loop, so a type listed in both has
                // its Payload and PassThrough replaced, while the earlier Expiration and Resend
                // settings remain.
                String key = "Notify.MiPush.Message.Info." + type;
                // 钉钉消息
                JSONObject payload = new JSONObject();
                payload.put("type", "DingNotification");
                payload.put("notifyId", "${NotifyId}");
                payload.put("companyId", "${CompanyId}");
                // The payload is built with JSONObject, so it is valid JSON. Its
                // "DingNotification" type text is what the receiver searches for in the arrived
                // and clicked callbacks.
                jsonObject.put(key + ".Payload", payload.toString());
                jsonObject.put(key + ".Title", "${Title}");
                jsonObject.put(key + ".Description", "${Description}");
                // 钉钉消息只通知 不透传
                jsonObject.put(key + ".PassThrough", "0");
            }
        } catch (Exception e) {
            // Any failure while building returns before anything is sent, so no push parameters
            // are set on this call.
            e.printStackTrace();
            return;
        }

        String parameters = jsonObject.toString();
        DebugLog.info("MiPush", parameters);

        // The whole configuration goes over as one JSON string, the same text that was logged just
        // above.
        MtcCli.Mtc_CliSetPushParm(parameters);
    }
}
