/*
 * Keeps the local premium subscription state in default shared preferences and talks to the
 * payment service for subscriptions and paid out calls. savePremiumState writes the subscription
 * type and expiry, plus a numeric state and a second expiry key. getPremiumState and isPremium
 * read those keys back, and getRemainingDays builds on both expiry readers. Each server request
 * builds a JSON parameter object and sends it through MtcPayment.Mtc_PaymentCommon with a callback
 * registered in MtcNotify. That callback reports the result to the caller and then unregisters
 * itself. Toggle listeners in a shared static list are told about premium changes after each save.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.billing.util.Purchase;
import com.zenrimex.cyvabex.discover.out.CreditManager;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PremiumManager implements SubscriptionProducts {
	/**
	 * When DebugLog is enabled, isExpired always returns false, so a debug build treats the second
	 * stored expiry as never passed.
	 */
	private static final boolean debug = DebugLog.enabled;

	/**
	 * Static list shared by all callers; weak references let a registered listener be collected
	 * without being removed, and dispatch skips entries whose referent is gone.
	 */
	private static ArrayList<WeakReference<ToggleListener>> listeners = new ArrayList<>();

	public static void addListener(ToggleListener toggleListener) {
		listeners.add(new WeakReference<>(toggleListener));
	}

	/**
	 * Removes every entry pointing at the given listener, so a listener added twice is removed
	 * completely; the iterator's remove avoids a concurrent-modification error during the scan.
	 */
	public static void removeListener(ToggleListener toggleListener) {
		Iterator<WeakReference<ToggleListener>> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			WeakReference<ToggleListener> listener = iterator.next();
			if (listener != null && listener.get() == toggleListener) {
				iterator.remove();
			}
		}
	}

	/**
	 * Calls each still-reachable listener in registration order; savePremiumState calls this after
	 * both of its preference edits have been queued.
	 */
	public static void dispatchPremiumChanged(boolean isPremium) {
		for (WeakReference<ToggleListener> listener : listeners) {
			if (listener != null) {
				ToggleListener toggleListener = listener.get();
				if (toggleListener != null) toggleListener.onToggle(isPremium);
			}
		}
	}

	/**
	 * For example "JusTalkPremiumHalfYear20171229" with expiry E stores type
	 * "com.cyvabex.android.premium.6months", state 1 and E under both expiry keys, then dispatches
	 * true; an id "foo" stores an empty type, state -2 and expiry 0, then dispatches false.
	 */
	public static void savePremiumState(Context c, String subscriptionId, long expireTime) {

		String type;
		if (!TextUtils.isEmpty(subscriptionId)) {
			switch (subscriptionId)  {
				case "JusTalkPremiumOneYear20171229":
				case "com.cyvabex.android.premium.annually":
					type = "com.cyvabex.android.premium.annually";
					break;
				case "JusTalkPremiumHalfYear20171229":
				case "com.cyvabex.android.premium.6months":
					type = "com.cyvabex.android.premium.6months";
					break;
				case "JusTalkPremiumOneMonth20171229":
				case "com.cyvabex.android.premium.monthly":
					type = "com.cyvabex.android.premium.monthly";
					break;
				case "premium.invite.7day":
					type = "premium.invite.7day";
					break;
				default:
					type = "";
					break;
			}
		} else {
			type = "";
		}
		// Forcing the expiry to zero for an empty or unrecognized id makes both isPremium and the
		// dispatched value false.
		if (TextUtils.isEmpty(type)) {
			expireTime = 0;
		}
		PreferenceManager.getDefaultSharedPreferences(c)
				.edit()
				.putString("premiumSubscriptionType", type)
				.putLong("premiumExpireTime", expireTime)
				.apply();

		// Numeric state mirrors the stored type: annual 0, six months 1, monthly 2, the invite id
		// -3, anything else -2; getPremiumState derives the same numbers from the type string.
		int newState;
		if (!TextUtils.isEmpty(subscriptionId)) {
			switch (subscriptionId) {
				default:
					newState = -2;
					break;
				case "JusTalkPremiumOneYear20171229":
				case "com.cyvabex.android.premium.annually":
					newState = -0;
					break;
				case "JusTalkPremiumHalfYear20171229":
				case "com.cyvabex.android.premium.6months":
					newState = 1;
					break;
				case "JusTalkPremiumOneMonth20171229":
				case "com.cyvabex.android.premium.monthly":
					newState = 2;
					break;
				case "premium.invite.7day":
					newState = -3;
					break;
			}
		} else {
			newState = -2;
		}
		saveState(c, newState);
		saveExpireTime(c, expireTime);
		// Uses the possibly zeroed expireTime, so an unrecognized non-empty id still dispatches
		// false; the time is not compared with now here.
		boolean isPremium = !TextUtils.isEmpty(subscriptionId) && expireTime != 0;
		dispatchPremiumChanged(isPremium);
	}

	/**
	 * Adds the plan length to the purchase time: reason 0 one year, 1 six months, 2 one month; any
	 * other reason returns the purchase time itself and a null purchase returns 0. Calendar clamps
	 * the day, so one month added to 31 January gives the last day of February.
	 */
	public static long computeExpireTime(Purchase purchase, int reason) {
		long newExpireTime;
		if (purchase == null) {
			newExpireTime = 0;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(purchase.purchaseTime);
			switch (reason) {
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
			newExpireTime = calendar.getTimeInMillis();
		}
		return newExpireTime;
	}

	public static void saveState(Context c, int state) {
		PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("key_premium_state", state).apply();
	}

	/**
	 * The stored type string wins; only when it is empty or unrecognized does the integer from
	 * saveState decide, with -2 when nothing was saved.
	 */
	public static int getPremiumState(Context c) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		final String premiumSubscriptionType = preferences.getString("premiumSubscriptionType", "");
		int currentState;
		if ("com.cyvabex.android.premium.annually".equals(premiumSubscriptionType)) {
			currentState = 0;
		} else if ("com.cyvabex.android.premium.6months".equals(premiumSubscriptionType)) {
			currentState = 1;
		} else if ("com.cyvabex.android.premium.monthly".equals(premiumSubscriptionType)) {
			currentState = 2;
		} else if ("premium.invite.7day".equals(premiumSubscriptionType)) {
			currentState = -3;
		} else {
			currentState = preferences.getInt("key_premium_state", -2);
		}
		return currentState;
	}

	/**
	 * Needs the expiry under premiumExpireTime to lie in the future and a state of 0, 1, 2 or -3,
	 * so -2 never counts; the debug flag plays no part here.
	 */
	public static boolean isPremium(Context c) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		long expireTime = preferences.getLong("premiumExpireTime", 0);
		int state = getPremiumState(c);
		return expireTime > System.currentTimeMillis() && (state >= 0 || state == -3);
	}

	/**
	 * Reads the key written by saveExpireTime, not the one isPremium reads; savePremiumState
	 * writes the same value to both.
	 */
	private static long getExpireTime(Context c) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		return preferences.getLong("key_premium_expire_time", 0);
	}

	public static void saveExpireTime(Context c, long expireTime) {
		PreferenceManager.getDefaultSharedPreferences(c).edit().putLong("key_premium_expire_time", expireTime).apply();
	}

	/**
	 * With debug off, a stored expiry of 0 or any past time counts as expired.
	 */
	public static boolean isExpired(Context c) {
		return !debug && getExpireTime(c) < System.currentTimeMillis();
	}

	/**
	 * Returns 0 unless isPremium holds and the second expiry is still ahead. Whole days are
	 * counted, with a partial day rounded up: 2 days 3 hours left gives 3, while 2 days 4 minutes
	 * gives 2.
	 */
	public static int getRemainingDays(Context c) {
		if (!PremiumManager.isPremium(c)) return 0;
		final long expire = getExpireTime(c);
		if (isExpired(c)) return 0;
		final long deltaTime = expire - System.currentTimeMillis();
		if (deltaTime < 0L) return 0;
		final long leftDays = deltaTime / DateUtils.DAY_IN_MILLIS;
		final long leftMillis = deltaTime % DateUtils.DAY_IN_MILLIS;
		// a partial day counts as a full one once more than five minutes of it remain
		return (int) (leftMillis > 5 * DateUtils.MINUTE_IN_MILLIS ? leftDays + 1 : leftDays);
	}

	/**
	 * Receives the server's reason after a successful payment notification, or -1 when the request
	 * cannot be built, the reply cannot be parsed or a failure notification arrives.
	 */
	public interface PremiumStateListener {
		void onStateChanged(int i);
	}

	/**
	 * Sends the subscription to the payment service and answers asynchronously through the
	 * registered notification callback, which then stores the returned type and expiry with
	 * savePremiumState.
	 */
	public static void subscribe(String packageName, String subscriptionId, String orderId, String transfer, String from, PremiumStateListener listener) {
		DebugLog.info("PremiumManager", "subscribe"
				+ " packageName:" + packageName
				+ ", subscriptionId:" + subscriptionId
				+ ", token:" + (transfer == null ? null : "***")
				+ ", orderId:" + orderId
				+ ", transfer:" + true
				+ ", from:" + from);
		final JSONObject para = new JSONObject();
		try {
			para.put("packageName", packageName);
			para.put("subscriptionId", subscriptionId);
			para.put("orderId", orderId);
			para.put("token", transfer);
			// The transfer argument is sent under the token key, which is why it is masked in the
			// log above; the transfer key always carries the string "true".
			para.put("transfer", String.valueOf(true));
		} catch (JSONException e) {
			listener.onStateChanged(-1);
			return;
		}

		Analytics2.logEvent(JApplication.instance, "cyvabexVip", new String[]{"from", from, "product", subscriptionId});

		int ret = MtcPayment.Mtc_PaymentCommon(MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
			@Override
			public void onNotify(String s, int i, String s1) {
				DebugLog.info("PremiumManager", "subscribe " + s + ", " + s1);
				String lastRemoteSubscriptionType = "";
				long newExpireTime = 0;
				if ("MtcPaymentExecuteActionOkNotification".equals(s)) {
					try {
						final JSONObject information = new JSONObject(s1).optJSONObject("MtcPaymentInformationKey");
						final int reason = information.optInt("reason");
						String subscriptionType = information.optString("subscriptionType");
						long expireTime = information.optLong("expireTime");
						newExpireTime = expireTime;
						lastRemoteSubscriptionType = subscriptionType;
						// The listener gets the raw reason, and only reason 1 is counted as ok in
						// analytics.
						listener.onStateChanged(reason);
						if (reason == 1) {
							Analytics2.logEvent(JApplication.instance, "cyvabexVipResult", new String[]{"result", "ok", "from", from, "product", subscriptionId});
						} else {
							Analytics2.logEvent(JApplication.instance, "cyvabexVipResult", new String[]{"result", "fail", "error", "reasonNot1", "from", from, "product", subscriptionId});
						}
					} catch (JSONException e) {
						listener.onStateChanged(-1);
						Analytics2.logEvent(JApplication.instance, "cyvabexVipResult", new String[]{"result", "fail", "error", "json", "from", from, "product", subscriptionId});
					}
				} else {
					Analytics2.logEvent(JApplication.instance, "cyvabexVipResult", new String[]{"result", "fail", "error", "failNotification", "from", from, "product", subscriptionId});
					listener.onStateChanged(-1);
				}
				// Runs after every notification, so a failure or a parse error saves an empty type
				// with expiry 0, which clears the stored premium state and dispatches false to
				// toggle listeners.
				PremiumManager.savePremiumState(JApplication.instance, lastRemoteSubscriptionType, newExpireTime);
				// Unregistering after the first notification means each request's callback handles
				// exactly one result.
				MtcNotify.removeCallback(i, this);
			}
		}), "cyvabexSubscribeGoogleplay", para.toString());
		// An invoke failure is only recorded in analytics; this method does not call the listener
		// in that case.
		if (ret != Mtc.ZOK) {
			Analytics2.logEvent(JApplication.instance, "cyvabexVipResult", new String[]{
					"result", "fail",
					"error", "invokeFail",
					"from", from,
					"product", subscriptionId});
		}
	}

	/**
	 * Receives the remaining length and price per minute, or 0 and an empty price after any
	 * failure.
	 */
	public interface OutCallLengthCallback {
		void onLengthResult(int remainingLength, String pricePerMin);
	}

	/**
	 * Receives the server reason and remaining minutes, or -1 and 0 after any failure.
	 */
	public interface StartCallCallback {
		void onStarted(int reason, int remainingMin);
	}

	/**
	 * Called with no result data, whether the end request succeeded or failed.
	 */
	public interface EndCallCallback {
		void onFinished();
	}

	/**
	 * Asks the payment service how long a call to toPhoneNo may last, tagged with getAppName; the
	 * answer arrives later through the notification callback.
	 */
	public static void queryOutCallLength(String toPhoneNo, OutCallLengthCallback callback) {
		DebugLog.info("PremiumManager", "getCyvaBexOutCallLength"
				+ " toPhoneNo:" + toPhoneNo);
		final JSONObject para = new JSONObject();
		try {
			para.put("toPhoneNo", toPhoneNo);
			para.put("appName", getAppName());
		} catch (JSONException e) {
			callback.onLengthResult(0, "");
			return;
		}
		Analytics2.logRequestStart(JApplication.instance, "cyvabexGetMinCallLength");
		MtcPayment.Mtc_PaymentCommon(MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
			@Override
			public void onNotify(String notifyName, int requestId, String userInfo) {
				DebugLog.info("PremiumManager", "getCyvaBexOutCallLength " + notifyName + ", " + userInfo);
				if ("MtcPaymentExecuteActionOkNotification".equals(notifyName)) {
					try {
						final JSONObject information = new JSONObject(userInfo).optJSONObject("MtcPaymentInformationKey");
						final int reason = information.optInt("reason");
						final int remainingLength = information.optInt("remainingLength");
						final String pricePerMin = information.optString("pricePerMin");
						callback.onLengthResult(remainingLength, pricePerMin);
					} catch (JSONException e) {
						callback.onLengthResult(0, "");
					}
				} else {
					Analytics2.logRequestFail(JApplication.instance, "cyvabexGetMinCallLength");
					callback.onLengthResult(0, "");
				}
				MtcNotify.removeCallback(requestId, this);
			}
		}), "cyvabexGetMinCallLength", para.toString());
	}


	/**
	 * Reports the start of an out call with its time as a decimal string and its callUUID, and
	 * passes the server reason and remaining minutes to the callback.
	 */
	public static void startOutCall(long startTime, String toPhoneNo, String callUUID, StartCallCallback callback) {
		DebugLog.info("PremiumManager", "startCyvaBexOut"
				+ " startTime:" + startTime
				+ ", toPhoneNo:" + toPhoneNo
				+ ", callUUID:" + callUUID);
		final JSONObject para = new JSONObject();
		try {
			para.put("appName", getAppName());
			para.put("startTime", String.valueOf(startTime));
			para.put("toPhoneNo", toPhoneNo);
			para.put("callUUID", callUUID);
		} catch (JSONException e) {
			callback.onStarted(-1, 0);
			return;
		}
		Analytics2.logRequestStart(JApplication.instance, "cyvabexMinCall");
		final int ret = MtcPayment.Mtc_PaymentCommon(MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
			@Override
			public void onNotify(String notifyName, int requestId, String userInfo) {
				DebugLog.info("PremiumManager", "startCyvaBexOut " + notifyName + ", " + userInfo);
				if ("MtcPaymentExecuteActionOkNotification".equals(notifyName)) {
					try {
						final JSONObject information = new JSONObject(userInfo).optJSONObject("MtcPaymentInformationKey");
						final int reason = information.optInt("reason");
						final int remainingMin = information.optInt("remainingMin");
						final String userType = information.optString("userType");
						// The user type is saved before the callback runs, so CreditManager
						// already holds it when onStarted is called.
						CreditManager.saveUserType(userType);
						callback.onStarted(reason, remainingMin);
					} catch (JSONException e) {
						callback.onStarted(-1, 0);
					}
				} else {
					Analytics2.logRequestFail(JApplication.instance, "cyvabexMinCall");
					callback.onStarted(-1, 0);
				}
				MtcNotify.removeCallback(requestId, this);
			}
		}), "cyvabexMinCall", para.toString());
		// The invoke result is only logged here; unlike subscribe, a failed invoke sends no
		// analytics event.
		DebugLog.info("PremiumManager", "startCyvaBexOut " + ret + " " + para.toString());
	}


	/**
	 * Reports the end of the call with callUUID; a failure to build the request and each branch of
	 * the reply handling all call onFinished, and nothing from the reply is passed on.
	 */
	public static void endOutCall(long endTime, String callUUID, EndCallCallback callback) {
		DebugLog.info("PremiumManager", "endCyvaBexOut"
				+ " endTime:" + endTime
				+ ", callUUID:" + callUUID);
		final JSONObject para = new JSONObject();
		try {
			para.put("appName", getAppName());
			para.put("endTime", String.valueOf(endTime));
			para.put("callUUID", callUUID);
		} catch (JSONException e) {
			callback.onFinished();
			return;
		}
		Analytics2.logRequestStart(JApplication.instance, "cyvabexMinEndCall");
		MtcPayment.Mtc_PaymentCommon(MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
			@Override
			public void onNotify(String notifyName, int requestId, String userInfo) {
				DebugLog.info("PremiumManager", "endCyvaBexOut " + notifyName + ", " + userInfo);
				if ("MtcPaymentExecuteActionOkNotification".equals(notifyName)) {
					try {
						final JSONObject information = new JSONObject(userInfo).optJSONObject("MtcPaymentInformationKey");
						final int reason = information.optInt("reason");
						callback.onFinished();
					} catch (JSONException e) {
						callback.onFinished();
					}
				} else {
					Analytics2.logRequestFail(JApplication.instance, "cyvabexMinEndCall");
					callback.onFinished();
				}
				MtcNotify.removeCallback(requestId, this);
			}
		}), "cyvabexMinEndCall", para.toString());
	}

	/**
	 * For example, version name "5.0" gives "cyvabex.android_5.0".
	 */
	private static String getAppName() {
		return "cyvabex.android_" + ActionBarUtils.getVersionName(JApplication.instance);
	}
}
