// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Credit, paid calls, invitations and contact matching of the logged-in account. reason "1" is
 * success. Store purchases cannot be verified here, so deposits and subscriptions are refused
 * and the credit only falls.
 */
public final class MtcPayment {
    /** Credit one minute of a paid call costs. */
    static final double PRICE_PER_MIN = 0.05;

    public static int Mtc_PaymentCommon(long cookie, String action, String json) {
        JSONObject me = MtcServer.self();
        JSONObject req = MtcServer.parse(json);
        if (me == null || req == null || action == null) {
            return Mtc.ZFAILED;
        }
        JSONObject info = new JSONObject();
        String reason;
        synchronized (MtcServer.LOCK) {
            reason = execute(me, action, req, info);
            MtcServer.save();
        }
        MtcServer.put(info, "reason", reason);
        MtcServer.answer(cookie, reason != null ? "MtcPaymentExecuteActionOkNotification" : "MtcPaymentExecuteActionDidFailNotification",
                MtcServer.obj("MtcPaymentActionKey", action, "MtcPaymentInformationKey", info));
        return Mtc.ZOK;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static JSONObject person(JSONObject a, int mutual) {
        return MtcServer.obj("uid", a.optString("uid"), "phone", a.optString("phone"), "name", MtcServer.nameOf(a),
                "avatar", MtcServer.sub(a, "props").optString("thumbnailUrl"), "mutual", mutual);
    }

    /** Fills info and returns the reason: "1" done, "2" refused, null for an unknown action (DidFail). */
    private static String execute(JSONObject me, String action, JSONObject req, JSONObject info) {
        double credit = me.optDouble("credit", 0);
        switch (action) {
            case "cyvabexGetCredit":
                MtcServer.put(info, "curCredit", money(credit));
                MtcServer.put(info, "userType", credit > 0 ? "1" : "0");
                MtcServer.put(info, "subscriptionType", "");
                MtcServer.put(info, "expireTime", 0);
                return "1";
            case "cyvabexGoogleplayDeposit":
            case "cyvabexSubscribeGoogleplay":
                MtcServer.put(info, "curCredit", money(credit));
                return "2";
            case "cyvabexPaymentHistory":
                MtcServer.put(info, "paymentHistory", MtcServer.list(me, "payments").toString());
                return "1";
            case "cyvabexCallHistory":
                MtcServer.put(info, "callHistory", MtcServer.list(me, "outCalls").toString());
                return "1";
            case "cyvabexGetMinCallLength":
                MtcServer.put(info, "remainingLength", (int) (credit / PRICE_PER_MIN) * 60);
                MtcServer.put(info, "pricePerMin", money(PRICE_PER_MIN));
                return "1";
            case "cyvabexMinCall": {
                int minutes = (int) (credit / PRICE_PER_MIN);
                MtcServer.put(info, "remainingMin", minutes);
                MtcServer.put(info, "userType", credit > 0 ? "1" : "0");
                if (minutes < 1 || TextUtils.isEmpty(req.optString("toPhoneNo"))) {
                    return "2";
                }
                MtcServer.list(me, "outCalls").put(MtcServer.obj("callUUID", req.optString("callUUID"),
                        "toPhoneNo", req.optString("toPhoneNo"), "startTime", req.optString("startTime")));
                return "1";
            }
            case "cyvabexMinEndCall": {
                JSONArray calls = MtcServer.list(me, "outCalls");
                for (int i = 0; i < calls.length(); i++) {
                    JSONObject c = calls.optJSONObject(i);
                    if (c.optString("callUUID").equals(req.optString("callUUID")) && !c.has("endTime")) {
                        long ms = req.optLong("endTime") - c.optLong("startTime");
                        double cost = Math.min(credit, Math.ceil(Math.max(ms, 0) / 60000.0) * PRICE_PER_MIN);
                        MtcServer.put(c, "endTime", req.optString("endTime"));
                        MtcServer.put(c, "cost", money(cost));
                        MtcServer.put(c, "curCredit", money(credit - cost));
                        MtcServer.put(me, "credit", credit - cost);
                        MtcServer.put(info, "curCredit", money(credit - cost));
                        return "1";
                    }
                }
                return "2";
            }
            case "cyvabexInvite":
                MtcServer.list(me, "invites").put(req);
                return "1";
            case "uploadContact": {
                JSONArray contacts = MtcServer.parseArray(req.optString("contact"));
                MtcServer.put(me, "contacts", contacts == null ? new JSONArray() : contacts);
                return "1";
            }
            case "contactRecommend":
                recommend(me, info);
                return "1";
            default:
                return null;
        }
    }

    /**
     * recommend: uploaded contacts who have signed up and are no relation yet; invite: those who
     * have not; mutual: users who have the account's phone among their contacts.
     */
    private static void recommend(JSONObject me, JSONObject info) {
        JSONArray recommend = new JSONArray();
        JSONArray invite = new JSONArray();
        JSONArray mutual = new JSONArray();
        JSONArray contacts = me.optJSONArray("contacts");
        JSONObject relations = MtcServer.sub(me, "relations");
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject c = contacts.optJSONObject(i);
            String phone = c == null ? "" : c.optString("phone");
            JSONObject a = MtcServer.find(3, phone);
            if (TextUtils.isEmpty(phone) || a == me) {
                continue;
            }
            if (a == null) {
                invite.put(MtcServer.obj("phone", phone, "name", c.optString("name"), "mutual", 0));
            } else if (!relations.has(a.optString("uid"))) {
                recommend.put(person(a, 0));
            }
        }
        JSONObject all = MtcServer.accounts();
        for (String uid : MtcServer.keys(all)) {
            JSONObject a = all.optJSONObject(uid);
            JSONArray theirs = a.optJSONArray("contacts");
            for (int i = 0; a != me && theirs != null && !TextUtils.isEmpty(me.optString("phone")) && i < theirs.length(); i++) {
                JSONObject c = theirs.optJSONObject(i);
                if (c != null && me.optString("phone").equals(c.optString("phone"))) {
                    mutual.put(person(a, 1));
                    break;
                }
            }
        }
        MtcServer.put(info, "recommend", recommend.toString());
        MtcServer.put(info, "invite", invite.toString());
        MtcServer.put(info, "mutual", mutual.toString());
    }
}
