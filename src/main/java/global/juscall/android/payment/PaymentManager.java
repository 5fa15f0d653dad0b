/*
 * Requests payment or call history from the payment service and turns the JSON reply into
 * HistoryRecord lists. Each request method builds a JSON body with the account URI, formed from
 * the stored id type and id, and an app name. It then registers a notification callback and passes
 * the value from addCallback to Mtc_PaymentCommon along with an action name. The callback runs
 * later: it parses the reply's history array, dispatches on the notification name and then
 * unregisters itself, so each registration serves one reply.
 */
package global.juscall.android.payment;

import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ActionBarUtils;

import global.juscall.android.history.CallHistoryCallback;
import global.juscall.android.history.PaymentHistoryCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {
    private static final String TAG = PaymentManager.class.getSimpleName();

    /**
     * Mutable holder shared by both record kinds. Fields a constructor does not set keep Java
     * defaults, so payment records have no duration or phoneNumber, and call records have no
     * productId, orderId, purchaseToken or orderType.
     */
    public static final class HistoryRecord {
        public long time;
        public String platform;
        public String productId;
        public double credit;
        public double curCredit;
        public String orderId;
        public String purchaseToken;
        public int orderType;
        public long duration;
        public String phoneNumber;

        public HistoryRecord() {

        }

        // Payment history entry
        public HistoryRecord(JSONObject json) {
            // Missing keys do not throw: optLong and optInt give 0, optString gives an empty
            // string and optDouble gives NaN.
            time = json.optLong("orderTime");
            platform = json.optString("platform");
            productId = json.optString("productId");
            credit = json.optDouble("credit");
            curCredit = json.optDouble("curCredit");
            orderId = json.optString("orderId");
            purchaseToken = json.optString("purchaseToken");
            orderType = json.optInt("orderType");
        }

        // Call history entry; duration is in seconds
        public HistoryRecord(JSONObject json, byte dummy) {
            phoneNumber = json.optString("toPhoneNo");
            time = json.optLong("startTime");
            // Timestamps are milliseconds cut down by integer division, e.g. start 65000 and end
            // 125500 give 60500 / 1000 = 60 seconds; a missing endTime reads as 0.
            duration = (json.optLong("endTime") - json.optLong("startTime")) / 1000;
            credit = json.optDouble("cost");
            platform = json.optString("platform");
            curCredit = json.optDouble("curCredit");
        }
    }

    /**
     * Returns at once; the list or the failure reason reaches the callback later, and a null
     * callback is allowed.
     */
    public static void getPaymentHistory(final PaymentHistoryCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String userIdType = MtcUeDb.Mtc_UeDbGetIdTypeX();
            String userId = MtcUeDb.Mtc_UeDbGetId();
            String uri = MtcUser.Mtc_UserFormUriX(userIdType, userId);
            jsonObject.put("accountId", uri);
            jsonObject.put("appName", getAppName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is registered before Mtc_PaymentCommon is called, and the value addCallback
        // returns becomes that call's first argument.
        int notify = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public final void onNotify(String name, int id, String info) {
                // info {"MtcPaymentInformationKey":{"paymentHistory":"xxx","reason":"xxx"}}
                ArrayList<HistoryRecord> records = new ArrayList<>();
                String reason = null;
                try {
                    JSONObject json = new JSONObject(info).optJSONObject("MtcPaymentInformationKey");
                    String history = json.optString("paymentHistory");
                    reason = json.optString("reason");
                    // A malformed history string throws here; the catch keeps whatever records
                    // were added so far, possibly none, while reason is already set.
                    JSONArray array = new JSONArray(history);
                    for (int i = 0; i < array.length(); i++) {
                        records.add(new HistoryRecord(array.getJSONObject((i))));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any other notification name reaches no callback method but still unregisters the
                // listener below.
                switch (name) {
                    case "MtcPaymentExecuteActionOkNotification":
                        if (callback != null) {
                            callback.onHistory(records);
                        }
                        break;
                    case "MtcPaymentExecuteActionDidFailNotification":
                        if (callback != null) {
                            callback.onError(reason);
                        }
                        break;
                }
                // Removing itself here makes each registration serve one notification.
                MtcNotify.removeCallback(id, this);
            }
        });
        MtcPayment.Mtc_PaymentCommon(notify, "cyvabexPaymentHistory", jsonObject.toString());
    }

    /**
     * Same flow as getPaymentHistory, but with the call-history action and the call-record
     * constructor. CallHistoryCallback has no error method, so a failure notification delivers
     * nothing to the caller.
     */
    public static void getCallHistory(final CallHistoryCallback callback) {
        JSONObject request = new JSONObject();
        try {
            String userIdType = MtcUeDb.Mtc_UeDbGetIdTypeX();
            String userId = MtcUeDb.Mtc_UeDbGetId();
            String uri = MtcUser.Mtc_UserFormUriX(userIdType, userId);
            request.put("accountId", uri);
            request.put("appName", getAppName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int notify = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public final void onNotify(String name, int id, String info) {
                // info {"MtcPaymentInformationKey":{"callHistory":"xxx","reason":"xxx" }}
                ArrayList<HistoryRecord> records = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(info).optJSONObject("MtcPaymentInformationKey");
                    String history = json.optString("callHistory");
                    String reason = json.optString("reason");
                    JSONArray array = new JSONArray(history);
                    for (int i = 0; i < array.length(); i++) {
                        records.add(new HistoryRecord(array.getJSONObject((i)), (byte)0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (name) {
                    case "MtcPaymentExecuteActionOkNotification":
                        if (callback != null) {
                            callback.onHistory(records);
                        }
                        break;
                    case "MtcPaymentExecuteActionDidFailNotification":

                        break;
                }
                MtcNotify.removeCallback(id, this);
            }
        });
        // The return code is only logged.
        int  ret = MtcPayment.Mtc_PaymentCommon(notify, "cyvabexCallHistory", request.toString());
        DebugLog.info(TAG, "recordPayment invoked: result:" + ret);
    }

    private static String getAppName() {
        // Joins the package name and version name with an underscore, e.g. package a.b with
        // version 1.2 gives a.b_1.2.
        return JApplication.instance.getPackageName() + "_" + ActionBarUtils.getVersionName(JApplication.instance);
    }
}
