/*
 * Builds instant-messaging analytics events and sends each one through Analytics2.logEvent. Only
 * logSystemReceived takes a Context. The other methods use the application instance, so callers
 * need no Context of their own. Events fall into four names: imSend, imSendResult, imSendFail and
 * imReceived. Parameters are drawn from type, to or from, result and error. The to/from value is
 * "group" when MtcGroup.Mtc_GroupIsValidGroupId accepts the peer id, else "user". Message type
 * codes map to labels in four matching switches, and logMessageReceived maps attachment names to
 * the same labels.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.cloud.lemon.MtcGroup;

public final class MessageLogger {

    public static void logSystemReceived(Context context, String type) {
        Analytics2.logEvent(context, "imSystemReceived", "type", type);
    }

    /**
     * The friend request's target is fixed as "user"; only the send is recorded, with no result or
     * error.
     */
    public static void logFriendRequestSent() {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSend",
                "type", "info.FriendRequest",
                "to", "user");
    }

    /**
     * Only a failed outcome is reported here: result is fixed to "fail" and error carries the
     * reason. That gives four key/value pairs.
     */
    public static void logFriendRequestResult(String error) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendResult",
                "type", "info.FriendRequest",
                "to", "user",
                "result", "fail",
                "error", error);
    }

    /**
     * Unlike the imSendResult event above, imSendFail carries no result key, only the type, the
     * target and the error.
     */
    public static void logFriendRequestFail(String error) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendFail",
                "type", "info.FriendRequest",
                "to", "user",
                "error", error);
    }

    /**
     * Same three-event shape as the friend request methods, with type "info.Registered" and target
     * "user".
     */
    public static void logRegisteredSent() {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSend",
                "type", "info.Registered",
                "to", "user");
    }

    public static void logRegisteredResult(String error) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendResult",
                "type", "info.Registered",
                "to", "user",
                "result", "fail",
                "error", error);
    }

    public static void logRegisteredFail(String error) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendFail",
                "type", "info.Registered",
                "to", "user",
                "error", error);
    }

    /**
     * Meeting events are always addressed to "group", never "user".
     */
    public static void logMeetingSent() {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSend",
                "type", "info.Meeting",
                "to", "group");
    }

    /**
     * The success variant sends no error key, so it passes three pairs instead of four.
     */
    public static void logMeetingResultOk() {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendResult",
                "type", "info.Meeting",
                "to", "group",
                "result", "ok");
    }


    public static void logMeetingResultFail(String error) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendResult",
                "type", "info.Meeting",
                "to", "group",
                "result", "fail",
                "error", error);
    }

    public static void logMeetingFail(String error) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendFail",
                "type", "info.Meeting",
                "to", "group",
                "error", error);
    }

    /**
     * Plain text can go to either kind of peer, so the target is decided per call from the id in
     * to.
     */
    public static void logTextSent(String to) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSend",
                "type", "text",
                "to", MtcGroup.Mtc_GroupIsValidGroupId(to) ? "group" : "user");
    }

    /**
     * Same group/user test as logTextSent, plus result "fail" and the error text.
     */
    public static void logTextResultFail(String to, String error) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendResult",
                "type", "text",
                "to", MtcGroup.Mtc_GroupIsValidGroupId(to) ? "group" : "user",
                "result", "fail",
                "error", error);
    }

    public static void logTextResultOk(String to) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendResult",
                "type", "text",
                "to", MtcGroup.Mtc_GroupIsValidGroupId(to) ? "group" : "user",
                "result", "ok");
    }

    public static void logTextFail(String to, String error) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imSendFail",
                "type", "text",
                "to", MtcGroup.Mtc_GroupIsValidGroupId(to) ? "group" : "user",
                "error", error);
    }

    /**
     * The sender id, not a recipient, decides between "group" and "user" here, and the key is from
     * rather than to.
     */
    public static void logTextReceived(String from) {
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imReceived",
                "type", "text",
                "from", MtcGroup.Mtc_GroupIsValidGroupId(from) ? "group" : "user");
    }

    /**
     * The switch below maps the message's numeric type to a label. The other switches in this
     * class must stay in step with it, or the same message would be counted under different types
     * on send and on result.
     */
    public static void logMessageSent(CallLog message) {
        final Context context = JApplication.instance;
        final String type;
        // Codes map as follows: 2 is text, 6 Photo, 15 Voice, 8 Movie, 5 NameCard and 12 Link. Any
        // other code becomes "unknown". For example, a message of type 15 sent to a valid group id
        // logs imSend with type=info.Voice and to=group.
        switch (message.getMessageType()) {
            case 2:
                type = "text";
                break;
            case 6:
                type = "info.Photo";
                break;
            case 15:
                type = "info.Voice";
                break;
            case 8:
                type = "info.Movie";
                break;
            case 5:
                type = "info.NameCard";
                break;
            case 12:
                type = "info.Link";
                break;
            default:
                type = "unknown";
        }
        // The target comes from the message's peer id, tested the same way as in the text methods.
        Analytics2.logEvent(
                context,
                "imSend",
                "type", type,
                "to", MtcGroup.Mtc_GroupIsValidGroupId(message.getPeerId()) ? "group" : "user");
    }

    /**
     * Same mapping as logMessageSent, with result "ok" and no error.
     */
    public static void logMessageResultOk(CallLog message) {
        final Context context = JApplication.instance;
        final String type;
        switch (message.getMessageType()) {
            case 2:
                type = "text";
                break;
            case 6:
                type = "info.Photo";
                break;
            case 15:
                type = "info.Voice";
                break;
            case 8:
                type = "info.Movie";
                break;
            case 5:
                type = "info.NameCard";
                break;
            case 12:
                type = "info.Link";
                break;
            default:
                type = "unknown";
        }
        Analytics2.logEvent(
                context,
                "imSendResult",
                "type", type,
                "to", MtcGroup.Mtc_GroupIsValidGroupId(message.getPeerId()) ? "group" : "user",
                "result", "ok");
    }

    /**
     * Same mapping, with result "fail" and the error text, giving four pairs.
     */
    public static void logMessageResultFail(CallLog message, String error) {
        final Context context = JApplication.instance;
        final String type;
        switch (message.getMessageType()) {
            case 2:
                type = "text";
                break;
            case 6:
                type = "info.Photo";
                break;
            case 15:
                type = "info.Voice";
                break;
            case 8:
                type = "info.Movie";
                break;
            case 5:
                type = "info.NameCard";
                break;
            case 12:
                type = "info.Link";
                break;
            default:
                type = "unknown";
        }
        Analytics2.logEvent(
                context,
                "imSendResult",
                "type", type,
                "to", MtcGroup.Mtc_GroupIsValidGroupId(message.getPeerId()) ? "group" : "user",
                "result", "fail",
                "error", error);
    }

    /**
     * Same mapping; the imSendFail event carries no result key.
     */
    public static void logMessageFail(CallLog message, String error) {
        final Context context = JApplication.instance;
        final String type;
        switch (message.getMessageType()) {
            case 2:
                type = "text";
                break;
            case 6:
                type = "info.Photo";
                break;
            case 15:
                type = "info.Voice";
                break;
            case 8:
                type = "info.Movie";
                break;
            case 5:
                type = "info.NameCard";
                break;
            case 12:
                type = "info.Link";
                break;
            default:
                type = "unknown";
        }
        Analytics2.logEvent(
                context,
                "imSendFail",
                "type", type,
                "to", MtcGroup.Mtc_GroupIsValidGroupId(message.getPeerId()) ? "group" : "user",
                "error", error);
    }

    /**
     * Maps an attachment name to the same "info." labels used on the send side. For example,
     * "Photo" becomes info.Photo. FriendRequest, Registered and Meeting are also recognised here,
     * though the send-side switches have no codes for them. A null or unrecognised name becomes
     * "unknown".
     */
    public static void logMessageReceived(String attachType, String from) {
        final String fType;
        if ("NameCard".equals(attachType)) {
            fType = "info.NameCard";
        } else if ("Photo".equals(attachType)) {
            fType = "info.Photo";
        } else if ("Movie".equals(attachType)) {
            fType = "info.Movie";
        } else if ("Voice".equals(attachType)) {
            fType = "info.Voice";
        } else if ("Link".equals(attachType)) {
            fType = "info.Link";
        } else if ("FriendRequest".equals(attachType)) {
            fType = "info.FriendRequest";
        } else if ("Registered".equals(attachType)) {
            fType = "info.Registered";
        } else if ("Meeting".equals(attachType)) {
            fType = "info.Meeting";
        } else if ("WebCall".equals(attachType)) {
            // A WebCall attachment is not logged at all: the method returns before any event is
            // built.
            return;
        } else {
            fType = "unknown";
        }

        // The context is read only after the mapping, so the WebCall case exits without touching
        // it.
        final Context context = JApplication.instance;
        Analytics2.logEvent(
                context,
                "imReceived",
                "type", fType,
                "from", MtcGroup.Mtc_GroupIsValidGroupId(from) ? "group" : "user");
    }

}
