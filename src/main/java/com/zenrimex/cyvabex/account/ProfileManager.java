/*
 * Keeps the logged-in account's profile as JSON in per-account SharedPreferences and reconciles it
 * with server properties. setProperty records each local edit with its time in epoch seconds,
 * posts a ProfileUpdateEvent and schedules a debounced save and upload on LoginManager.handler.
 * fetchProfile requests the synced keys and, in its notification callback, merges each key by
 * comparing its local edit time with the server's single PropTimestamp. It then saves, posts a
 * ProfileSyncEvent and uploads values the server lacked. Uploads need serverProperties, which
 * stays null until a fetch response arrives.
 */
package com.zenrimex.cyvabex.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.call2.DateUtil;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileManager {
    private static final String __PREFS_NAME = "JTProfileManager";

    /**
     * Keys requested and merged in fetchProfile; keys outside this list are never adopted from the
     * server. PropTimestamp is requested but skipped in the merge because it is the server's
     * whole-profile time.
     */
    private static final String[] syncKeys = new String[]{
            "Basic.NickName",
            "Basic.Birthday",
            "Basic.Gender",
            "Basic.Country",
            "Basic.Lang",
            "Public.Version",
            "Public.TimeZone",
            "PropTimestamp",
            "thumbnailUrl",
            "avatarUrl",
            "blockStrangers"
    };

    public final static long defaultBirthday = JApplication.isKidsChannel() ? 1136044800000L : 631195200000L;

    /**
     * Carries only the key that setProperty just changed.
     */
    public static final class ProfileUpdateEvent {
        public ProfileUpdateEvent(JSONObject properties) {
            this.properties = properties;
        }

        public JSONObject properties;
    }

    /**
     * Carries the values adopted from the server, or an empty object when none were, rather than
     * no event at all.
     */
    public static final class ProfileSyncEvent {
        public ProfileSyncEvent(JSONObject properties) {
            this.properties = properties;
        }

        public JSONObject properties;
    }

    /**
     * Rebuilds the manager whenever the logged-in account differs from the cached one, so a user
     * switch reloads that account's preferences; a null login maps to an empty id.
     */
    public static ProfileManager getInstance() {
        String accountId = LoginManager.getLoginedUser();
        if (accountId == null) {
            accountId = "";
        }
        if (instance == null || !accountId.equals(instance.accountId)) {
            instance = new ProfileManager(JApplication.instance, accountId);
        }
        return instance;
    }

    /**
     * Falls back to the stored user name only when the nickname is empty and the id type is 3;
     * never returns null.
     */
    public String getUserName() {
        String name = getNickName();
        if (TextUtils.isEmpty(name)) {
            if (MtcUeDb.Mtc_UeDbGetIdType() == 3) {
                name = MtcUeDb.Mtc_UeDbGetUserName();
            }
        }
        if (name == null) name = "";
        return name;
    }

    public String getNickName() {
        return profile.optString("Basic.NickName");
    }

    /**
     * Returns -1 when unset or equal to the sentinel string below; otherwise parses yyyy-MM-dd in
     * the US locale.
     */
    public long getBirthday() {
        String birthday = profile.optString("Basic.Birthday");
        if (TextUtils.isEmpty(birthday) || birthday.equals("1900-01-01")) {
            return -1;
        }
        return DateUtil.parseTime(birthday, "yyyy-MM-dd", Locale.US);
    }

    /**
     * Goes through setProperty, so the birthday is timestamped, announced and uploaded like any
     * other edit.
     */
    public void setBirthday(long timestamp) {
        setProperty("Basic.Birthday", DateUtil.formatTime(timestamp, "yyyy-MM-dd", Locale.US));
    }

    public String getCountry() {
        return profile.optString("Basic.Country");
    }

    public String getThumbnailUrl() {
        return profile.optString("thumbnailUrl");
    }

    public String getThumbnailLocal() {
        return profile.optString("thumbnailLocal");
    }

    /**
     * 判断是否拒绝接听陌生人来电
     *
     * @return 拒绝接听陌生人来电 true
     */
    public boolean isBlockStrangers() {
        return "1".equals(profile.optString("blockStrangers", JApplication.isKidsChannel() ? "1" : "0"));
    }

    public JSONObject profile;

    private static final String __PROPERTY_TIMESTAMP = "PropTimestamp";
    /**
     * timestamps maps edited keys to epoch seconds and is saved inside the profile under
     * PropTimestamp; serverProperties mirrors the last server snapshot plus later local edits, and
     * is what uploadProfile sends.
     */
    JSONObject timestamps, serverProperties;

    Context context;

    String accountId;

    private static ProfileManager instance = null;

    private ProfileManager(Context context, String accountId) {
        this.context = context;
        this.accountId = accountId;
        String profileString = getPrefs().getString(__PREFS_NAME, null);
        if (!TextUtils.isEmpty(profileString)) {
            try {
                profile = new JSONObject(profileString);
                // Throws when the saved profile has no timestamp object; profile is already
                // assigned by then, so it is kept and only timestamps starts empty.
                timestamps = profile.getJSONObject(__PROPERTY_TIMESTAMP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (profile == null) {
            profile = new JSONObject();
        }
        if (timestamps == null) {
            timestamps = new JSONObject();
        }
    }

    private SharedPreferences getPrefs() {
        // One file per account, named from the prefs name plus the account id.
        return context.getSharedPreferences(__PREFS_NAME + accountId, Context.MODE_PRIVATE);
    }

    public void setProperty(String key, String value) {
        // Empty values are ignored, so this cannot clear a property; an unchanged value triggers
        // no timestamp, event or save.
        if (TextUtils.isEmpty(value)) return;
        if (!value.equals(profile.optString(key))) {
            try {
                profile.put(key, value);
                timestamps.put(key, System.currentTimeMillis() / 1000);
                if (serverProperties != null) {
                    serverProperties.put(key, value);
                }
                JSONObject updateProperties = new JSONObject();
                updateProperties.put(key, value);
                EventBus.getDefault().post(new ProfileUpdateEvent(updateProperties));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Reposting the task debounces edits: three edits within a second give one save and
            // one upload, a second after the last edit.
            LoginManager.handler.removeCallbacks(saveTask);
            LoginManager.handler.postDelayed(saveTask, 1000);
        }
    }

    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            saveProfile();
            // Uploads only after a fetch has filled serverProperties.
            if (serverProperties != null) {
                uploadProfile();
            }
        }
    };

    /**
     * 将本地资料连同时间戳写入 SharedPreferences
     */
    private void saveProfile() {
        if (profile != null) {
            if (timestamps != null) {
                try {
                    // Puts the timestamp map into the saved JSON so the constructor can restore
                    // it.
                    profile.put(__PROPERTY_TIMESTAMP, timestamps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getPrefs().edit().putString(__PREFS_NAME, profile.toString()).apply();
        }
    }

    /**
     * 将服务器资料上传
     */
    private void uploadProfile() {
        if (serverProperties != null) {
            try {
                // The upload time in seconds becomes the server timestamp that later fetches
                // compare against; empty values are left out of the name/value array.
                serverProperties.put(__PROPERTY_TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000));
                JSONArray array = new JSONArray();
                for (Iterator<String> keys = serverProperties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String value = serverProperties.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        JSONObject object = new JSONObject();
                        object.put("MtcUePropertyNameKey", key);
                        object.put("MtcUePropertyValueKey", value);
                        array.put(object);
                    }
                }
                MtcUe.Mtc_UeSetProperties(0L, array.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reset() {
        instance = null;
    }

    public void fetchProfile() {
        // Registers the callback first so its token travels with the request and the response
        // reaches it.
        if (!LoginManager.isLoggedIn()) return;
        int token = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String notifyName, int token, String userDataJsonArray) {
                if ("MtcUeGetPropertiesOkNotification".equals(notifyName)) {
                    boolean serverUpdated = false;
                    try {
                        serverProperties = new JSONObject();
                        JSONArray array = new JSONArray(userDataJsonArray);
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject object = array.getJSONObject(i);
                            String key = object.optString("MtcUePropertyNameKey");
                            String value = object.optString("MtcUePropertyValueKey");
                            serverProperties.put(key, value);
                        }
                        double serverTimestamp;
                        try {
                            // A missing server timestamp reads as an empty string, fails parsing
                            // and becomes 0, so any local key with a recorded edit time beats a
                            // differing server value.
                            serverTimestamp = Double.valueOf(serverProperties.optString(__PROPERTY_TIMESTAMP));
                        } catch (NumberFormatException e) {
                            serverTimestamp = 0;
                        }
                        JSONObject diffProperties = null;
                        for (String key : syncKeys) {
                            if (key.equals(__PROPERTY_TIMESTAMP)) {
                                continue;
                            }
                            String localValue = profile.optString(key);
                            double localTimestamp = timestamps.optDouble(key);
                            String serverValue = serverProperties.optString(key);
                            // The server value wins when it is non-empty and the local one is
                            // empty, or when they differ and the local time is not newer. Ties go
                            // to the server, so local 100 against server 100 adopts the server
                            // value. The local value wins in the mirror case and is queued for
                            // upload, as with local 200 against server 100. A key without a local
                            // time reads as NaN, so every comparison is false and differing
                            // non-empty values are both left alone.
                            if (!TextUtils.isEmpty(serverValue) && (TextUtils.isEmpty(localValue) ||
                                    !serverValue.equals(localValue) && localTimestamp <= serverTimestamp)) {
                                profile.put(key, serverValue);
                                if (diffProperties == null) {
                                    diffProperties = new JSONObject();
                                }
                                diffProperties.put(key, serverValue);
                            } else if (!TextUtils.isEmpty(localValue) &&
                                    (TextUtils.isEmpty(serverValue) ||
                                            !localValue.equals(serverValue) && serverTimestamp < localTimestamp)) {
                                serverProperties.put(key, localValue);
                                serverUpdated = true;
                            }
                        }

                        String avatarUrl = profile.optString("thumbnailUrl");
                        // A thumbnail URL starting with one fixed host prefix is rewritten to
                        // another. The result is then applied locally, reported in the sync event
                        // and queued for upload.
                        if (avatarUrl != null && avatarUrl.startsWith("203.0.113.1")) {
                            avatarUrl = avatarUrl.replace("203.0.113.1", "203.0.113.2");
                            profile.put("thumbnailUrl", avatarUrl);
                            if (diffProperties == null) {
                                diffProperties = new JSONObject();
                            }
                            diffProperties.put("thumbnailUrl", avatarUrl);
                            serverProperties.put("thumbnailUrl", avatarUrl);
                            serverUpdated = true;
                        }

                        // Saves only when server values were adopted; local wins change
                        // serverProperties, not the stored profile.
                        if (diffProperties != null) {
                            saveProfile();
                        }

                        EventBus.getDefault().post(new ProfileSyncEvent(
                                diffProperties != null ? diffProperties : new JSONObject()
                        ));

                        if (serverUpdated) {
                            uploadProfile();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Removes itself after any notification for its token, success or not, so each
                // fetch handles one response.
                MtcNotify.removeCallback(token, this);
            }
        });

        JSONArray array = new JSONArray();
        for (String key : syncKeys) {
            array.put(key);
        }
        MtcUe.Mtc_UeGetProperties(token, array.toString());
    }
}
