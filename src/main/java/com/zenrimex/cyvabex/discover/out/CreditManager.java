/*
 * Keeps the signed-in user's credit balance and user type in default shared preferences, keyed by
 * appending Mtc_UeDbGetUid() to fixed prefixes. It also talks to the payment service to fetch the
 * balance or record a Google Play purchase. fetchCredit registers a CreditCallback with MtcNotify
 * and passes the returned handle to Mtc_PaymentCommon. The callback then parses the notification,
 * stores curCredit and userType on success or "0" credit otherwise, and unregisters itself.
 * saveCredit posts a CreditChangedEvent on the default EventBus so readers can refresh, and
 * analytics events are logged at each outcome.
 */
package com.zenrimex.cyvabex.discover.out;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.data.CreditChangedEvent;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreditManager {
    /**
     * One-shot handler for the reply to a credit request; it removes itself after the first
     * notification it receives.
     */
    private static class CreditCallback implements MtcNotify.NotifyCallback {

        /**
         * May be null; fetchCredit constructs the callback with null.
         */
        private final CreditListener listener;

        public CreditCallback(CreditListener listener) {
            this.listener = listener;
        }

        @Override
        public void onNotify(String s, int i, String s1) {
            DebugLog.info(TAG, "getCredit mtcNotified name:" + s + "info:" + s1);

            // Starts false, so every path that does not reach result = true is treated as a
            // failure.
            boolean result = false;
            String reason = "";
            String userType = null;
            String credit = null;
            switch (s) {
                case "MtcPaymentExecuteActionOkNotification":
                    try {
                        JSONObject json = new JSONObject(s1);
                        // If the key is absent, content is null and the next call throws, which
                        // the catch below reports as "json".
                        JSONObject content = json.optJSONObject("MtcPaymentInformationKey");
                        credit = content.optString("curCredit");
                        userType = content.optString("userType");

                        // This break leaves the switch with credit and userType filled but result
                        // still false, so a reason such as "2" logs error "reasonNot1" and stores
                        // "0".
                        if (!"1".equals(content.optString("reason"))) { //reason "1" not ok
                            reason = "reasonNot1";
                            break;
                        }

                        result = true;
                    } catch (Exception e) {
                        CrashReport.postCatchedException(new IllegalArgumentException("cyvabexCreditsGetResult json error: " + s1));
                        reason = "json";
                    }
                    break;
                case "MtcPaymentExecuteActionDidFailNotification":
                    reason = "fail";
                    break;
                // Any other notification name also takes the failure branch, with an empty error
                // string.
                default:
                    reason = "";
                    break;
            }

            if (result) {
                Analytics2.logEvent(JApplication.instance, "cyvabexCreditsGetResult",  "result", "ok");
                saveCredit(credit);
                saveUserType(userType);
                if (listener != null) {
                    // CreditListener declares no methods to call
                }
            } else {
                Analytics2.logEvent(JApplication.instance, "cyvabexCreditsGetResult",  "result", "fail", "error", reason);
                // Failure overwrites the stored balance with "0", which getCredit then shows as
                // "0.00".
                saveCredit("0");
            }

            // Unregistering after the first notification means each handle is answered once.
            MtcNotify.removeCallback(i, this);
        }
    }

    /**
     * Only prefixes; the stored key is the prefix plus the current uid, so each user keeps a
     * separate value.
     */
    private static final String KEY_CREDIT = "user_credit";
    private static final String KEY_USER_TYPE = "user_type";

    private static final String TAG = "CreditManager";

    /**
     * Formats to two decimals, then drops one trailing zero: "3" gives "3.00" and then "3.0",
     * "2.5" gives "2.5", and "1.25" is unchanged. Float.valueOf throws on text that is not a
     * number.
     */
    public static String formatPrice(String origin) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String format = decimalFormat.format(Float.valueOf(origin));
        if (format.endsWith("0")) {
            format = format.substring(0, format.length() - 1);
        }
        return format;

    }

    /**
     * Builds the deposit request from the purchase, replacing null strings with "". The reply goes
     * to whatever callback the caller registered for handle.
     */
    public static void recordPayment(com.anjlab.android.iab.v3.PurchaseData paymentHistory, int handle) {
        DebugLog.info(TAG, "recordPayment start");
        String productId = paymentHistory.productId == null ? "" : paymentHistory.productId;
        Analytics2.logEvent(JApplication.instance, "cyvabexCredits",  "product", productId);

        JSONObject json = new JSONObject();
        try {
            json.put("appVersion", getClientVersion());
            json.put("orderId", paymentHistory.orderId == null ? "" : paymentHistory.orderId);
            // Purchase time in epoch milliseconds, sent as a string.
            json.put("orderTime", String.valueOf(paymentHistory.purchaseTime.getTime()));
            json.put("purchaseToken", paymentHistory.purchaseToken == null ? "" : paymentHistory.purchaseToken);
            json.put("productId", productId);
        } catch (JSONException e) {
            Analytics2.logEvent(JApplication.instance, "cyvabexCreditsResult",  "result", "fail", "error", "json", "product", productId);
            return;
        }

        // Only a failure to send is logged here; the outcome itself arrives later as a
        // notification on handle.
        int i = MtcPayment.Mtc_PaymentCommon(handle, "cyvabexGoogleplayDeposit", json.toString());
        DebugLog.info(TAG, "recordPayment invoked: result:" + i);
        if (i != Mtc.ZOK) {
            Analytics2.logEvent(JApplication.instance, "cyvabexCreditsResult",  "result", "fail", "error", "invokeFail", "product", productId);
        }
    }

    /**
     * Does nothing when no user is logged in.
     */
    public static void fetchCredit() {
        if (LoginManager.isLoggedIn()) {
            DebugLog.info(TAG, "getCredit start");

            JSONObject json = new JSONObject();
            try {
                json.put("appVersion", getClientVersion());
            } catch (JSONException e) {
                // If appVersion cannot be added, the request is still sent with whatever json
                // holds.
                e.printStackTrace();
            }

            Analytics2.logEvent(JApplication.instance, "cyvabexCreditsGet");
            CreditCallback callback = new CreditCallback(null);
            // The callback is registered before the call because the request needs its handle.
            int handle = MtcNotify.addCallback(callback);
            int i = MtcPayment.Mtc_PaymentCommon(handle, "cyvabexGetCredit", json.toString());
            // When the call is rejected, the callback is removed so it does not stay registered.
            if (i != Mtc.ZOK) {
                MtcNotify.removeCallback(handle, callback);
                Analytics2.logEvent(JApplication.instance, "cyvabexCreditsGetResult",  "result", "fail", "error", "invokeFail");
            }
        }
    }

    /**
     * Reads the current user's stored balance, defaulting to "0.00", and reformats it to two
     * decimals, so a stored "12.5" returns "12.50".
     */
    public static String getCredit() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
        String s = sharedPreferences.getString(KEY_CREDIT + MtcUeDb.Mtc_UeDbGetUid(), "0.00");

        return new DecimalFormat("0.00").format(Float.valueOf(s));
    }

    /**
     * 保存Credit
     *
     * @param credit credit
     */
    public static void saveCredit(String credit) {
        // apply() updates the in-memory preferences at once, so a reader reacting to the event
        // below already sees the new value.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
        sharedPreferences.edit().putString(KEY_CREDIT + MtcUeDb.Mtc_UeDbGetUid(), credit).apply();
        org.greenrobot.eventbus.EventBus.getDefault().post(new CreditChangedEvent());
    }

    public static String getUserType() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
        // Returns "0" when no type has been saved for the current uid.
        return sharedPreferences.getString(KEY_USER_TYPE + MtcUeDb.Mtc_UeDbGetUid(), "0");
    }

    public static void saveUserType(String userType) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
        // Unlike saveCredit, this posts no event.
        sharedPreferences.edit().putString(KEY_USER_TYPE + MtcUeDb.Mtc_UeDbGetUid(), userType).apply();
    }

    public static void showFakeUserDialog(Context context) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new android.support.v7.app.AlertDialog.Builder(context).setMessage(R.string.Fake_user_dialog_message).setPositiveButton(R.string.OK, null).show();
    }

    private static String getClientVersion() {
        // e.g. version name "1.2.3" gives "cyvabex.android_1.2.3".
        return "cyvabex.android_" + ActionBarUtils.getVersionName(JApplication.instance);
    }
}
