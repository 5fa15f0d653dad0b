/*
 * Keeps the local record of a premium subscription and runs the server request that refreshes it.
 * subscribe sends the purchase details as JSON through MtcPayment and registers a one-shot
 * notification callback. That callback maps the returned subscription type to a state code (0, 1,
 * 2, or -2 for none), stores it with the expiry time in the default SharedPreferences, and then
 * notifies the registered ToggleListeners. isVip, isExpired, getVipState and getRemainingDays read
 * those stored values back, so their answers change only after such a write. Listeners live in one
 * shared static list and are held weakly.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.billing.util.Purchase;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlusManager implements PlusProducts {

    /**
     * When debug logging is on, isExpired always reports false, so getRemainingDays relies on its
     * own negative-time check.
     */
    private final static boolean expiryDisabled = DebugLog.enabled;

    /**
     * Weak references let a listener be collected without a call to removeListener; cleared
     * entries stay in the list and are skipped when notifying.
     */
    private static ArrayList<WeakReference<ToggleListener>> listeners = new ArrayList<WeakReference<ToggleListener>>();

    /**
     * There is no duplicate check: registering the same listener twice makes it receive each
     * toggle twice.
     */
    public static void addListener(ToggleListener listener) {
        listeners.add(new WeakReference<ToggleListener>(listener));
    }

    /**
     * Matches by identity and removes every entry for the listener, duplicates included; removing
     * through the iterator avoids a ConcurrentModificationException.
     */
    public static void removeListener(ToggleListener listener) {
        for (Iterator<WeakReference<ToggleListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
            WeakReference<ToggleListener> listenerRef = iterator.next();
            if (listenerRef != null && listenerRef.get() == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * The subscribe callback passes true only when a recognized subscription type and a nonzero
     * expiry were stored.
     */
    static void notifyStateChanged(boolean enabled) {
        for (WeakReference<ToggleListener> listenerRef : listeners) {
            if (listenerRef != null) {
                ToggleListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onToggle(enabled);
                }
            }
        }
    }

    /**
     * Adds the plan length to the purchase time: one year for type 0, six months for type 1, one
     * month for type 2. Any other type returns the purchase time unchanged, and a null purchase
     * gives 0. Calendar clamps the day, so a type 2 purchase on 31 January expires on the last day
     * of February.
     */
    static long computeExpireTime(Purchase purchase, int type) {
        if (purchase == null) {
            return 0;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(purchase.purchaseTime);
            switch (type) {
                case 0:
                    calendar.add(Calendar.YEAR, 1);
                    break;
                case 1:
                    calendar.add(Calendar.MONTH, 6);
                    break;
                case 2:
                    calendar.add(Calendar.MONTH, 1);
                    break;
            }
            return calendar.getTimeInMillis();
        }
    }

    static void saveVipState(Context context, int state) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("key_vip_state", state).apply();
    }

    /**
     * A legacy product id stored under plusSubscriptionType takes precedence over the saved int
     * state; -2 means no state was ever saved.
     */
    static int getVipState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String oldSub = sp.getString("plusSubscriptionType", "");
        if ("com.cyvabex.android.vip.annually.588".equals(oldSub)) {
            return 0;
        } else if ("com.cyvabex.android.vip.6months.414".equals(oldSub)) {
            return 1;
        } else if ("com.cyvabex.android.vip.monthly".equals(oldSub)) {
            return 2;
        } else {
            return sp.getInt("key_vip_state", -2);
        }
    }

    /**
     * Reads plusExpireTime rather than key_vip_expire_time; the subscribe callback writes the same
     * value to both keys, so they normally agree.
     */
    public static boolean isVip(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long oldExpiredTime = sp.getLong("plusExpireTime", 0);
        return oldExpiredTime > System.currentTimeMillis() && getVipState(context) >= 0;
    }

    static void saveExpireTime(Context context, long expireTime) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putLong("key_vip_expire_time", expireTime).apply();
    }

    private static long getExpireTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("key_vip_expire_time", 0);
    }

    /**
     * A missing expiry time reads as 0, which counts as expired.
     */
    public static boolean isExpired(Context context) {
        return !expiryDisabled && getExpireTime(context) < System.currentTimeMillis();
    }

    static int getRemainingDays(Context context) {
        int daysRemaining = 0;
        if (!isVip(context)) {
            // daysRemaining is 0
        } else {
            final long expireTime = PlusManager.getExpireTime(context);
            if (PlusManager.isExpired(context)) {
                // daysRemaining is 0
            } else {
                final long remainingTime = expireTime - System.currentTimeMillis();
                // This check is needed because isExpired returns false whenever expiryDisabled is
                // set, even after the expiry time has passed.
                if (remainingTime < 0) {
                    // daysRemaining is 0
                } else {
                    // For example, 2 days and 3 hours left gives days = 2 with a remainder over
                    // five minutes, so the result is 3; 2 days and 4 minutes left gives 2.
                    final long days = remainingTime / (1000 * 60 * 60 * 24);
                    // A started day counts once more than five minutes of it remain
                    if (remainingTime % (1000 * 60 * 60 * 24) > 5 * 60 * 1000) {
                        daysRemaining = (int)days + 1;
                    } else {
                        daysRemaining = (int)days;
                    }
                }
            }
        }
        return daysRemaining;
    }

    /**
     * Receives the server's reason code, with 1 counted as success in analytics, or -1 when the
     * request or reply could not be handled.
     */
    public interface SubscribeCallback {
        void onResult(int result);
    }

    /**
     * Returns at once; the outcome arrives later through callback. If the payment call is not
     * accepted, only an analytics event is logged and callback is not invoked.
     */
    public static void subscribe(final String packageName, final String subscriptionId,
            final String orderId, final String token, final String from, final SubscribeCallback callback) {
        DebugLog.info("PlusManager", "subscribe" + " packageName:" + packageName
                + ", subscriptionId:" + subscriptionId
                + ", orderId:" + orderId + ", transfer:" + true + ", from:" + from);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageName);
            jsonObject.put("subscriptionId", subscriptionId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("token", token);
            jsonObject.put("transfer", "true");
        } catch (JSONException e) {
            // Fake result code from client
            callback.onResult(-1);
            return;
        }


        Analytics2.logEvent(JApplication.instance, "cyvabexVip",
                new String[]{"from", from, "product", subscriptionId});
        if (MtcPayment.Mtc_PaymentCommon(MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String notify, int ucid, String data) {
                DebugLog.info("PlusManager", "subscribe " + notify + ", " + data);
                int oldSubscribeResult = -2;
                String oldSubType = "";
                long oldExpireTime = 0;
                // Only this notification carries a reply to parse. Any other notification reports
                // -1 and leaves the type empty, which clears the stored subscription below.
                if ("MtcPaymentExecuteActionOkNotification".equals(notify)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        JSONObject sub = json.optJSONObject("MtcPaymentInformationKey");
                        int result = sub.optInt("reason");
                        oldSubType = sub.optString("subscriptionType");
                        oldExpireTime = sub.optLong("expireTime");
                        // The caller receives the result before preferences are updated, so
                        // reading isVip inside onResult still sees the previous state.
                        callback.onResult(result);
                        if (result == 1) {
                            Analytics2.logEvent(JApplication.instance, "cyvabexVipResult",
                                    new String[]{"result", "ok", "from", from, "product", subscriptionId});
                        } else {
                            Analytics2.logEvent(JApplication.instance, "cyvabexVipResult",
                                    new String[]{"result", "fail", "error", "reasonNot1", "from", from,
                                    "product", subscriptionId});
                        }
                    } catch (JSONException e) {
                        callback.onResult(-1);
                        Analytics2.logEvent(JApplication.instance, "cyvabexVipResult",
                                new String[]{"result", "fail", "error", "json", "from", from,
                                "product", subscriptionId});
                    }
                } else {
                    Analytics2.logEvent(JApplication.instance, "cyvabexVipResult",
                            new String[]{"result", "fail", "error", "failNotification", "from", from,
                            "product", subscriptionId});
                    Analytics2.logFailure(JApplication.instance, "cyvabexSubscribeGoogleplay");
                    callback.onResult(-1);
                }
                // Older dated product ids are mapped to their current equivalents; an unknown or
                // empty type leaves newSubType empty.
                String newSubType = "";
                if (!TextUtils.isEmpty(oldSubType)) {
                    switch (oldSubType) {
                        case "cyvabex_plus_12_month_20170321":
                        case "com.cyvabex.android.vip.annually.588":
                            newSubType = "com.cyvabex.android.vip.annually.588";
                            break;
                        case "cyvabex_plus_6_month_20170321":
                        case "com.cyvabex.android.vip.6months.414":
                            newSubType = "com.cyvabex.android.vip.6months.414";
                            break;
                        case "cyvabex_plus_1_month_20170321":
                        case "com.cyvabex.android.vip.monthly":
                            newSubType = "com.cyvabex.android.vip.monthly";
                            break;
                    }
                } else {
                    newSubType = "";
                }
                // Without a known type the expiry is zeroed, so isVip and the later
                // notifyStateChanged both see no subscription.
                if (TextUtils.isEmpty(newSubType)) {
                    oldExpireTime = 0;
                }
                PreferenceManager.getDefaultSharedPreferences(JApplication.instance)
                        .edit().putString("plusSubscriptionType", newSubType)
                        .putLong("plusExpireTime", oldExpireTime).apply();
                // Same mapping as above, producing the state codes that getVipState returns; an
                // unrecognized type keeps the initial -2.
                if (!TextUtils.isEmpty(oldSubType)) {
                    switch (oldSubType) {
                        case "cyvabex_plus_12_month_20170321":
                        case "com.cyvabex.android.vip.annually.588":
                            oldSubscribeResult = 0;
                            break;
                        case "cyvabex_plus_6_month_20170321":
                        case "com.cyvabex.android.vip.6months.414":
                            oldSubscribeResult = 1;
                            break;
                        case "cyvabex_plus_1_month_20170321":
                        case "com.cyvabex.android.vip.monthly":
                            oldSubscribeResult = 2;
                            break;
                    }
                } else {
                    oldSubscribeResult = -2;
                }
                saveVipState(JApplication.instance, oldSubscribeResult);
                saveExpireTime(JApplication.instance, oldExpireTime);
                notifyStateChanged(!TextUtils.isEmpty(oldSubType) && oldExpireTime != 0);

                // Unregistering here makes the callback handle a single notification.
                MtcNotify.removeCallback(ucid, this);
            }
        }), "cyvabexSubscribeGoogleplay", jsonObject.toString()) != Mtc.ZOK) {
            Analytics2.logEvent(JApplication.instance, "cyvabexVipResult",
                    new String[]{"result", "fail", "error", "invokeFail", "from", from,
                    "product", subscriptionId});
        }
    }

}
