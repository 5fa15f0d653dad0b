/*
 * Keeps login tokens, the user name, the user type and the HTTP base address in the app's default
 * SharedPreferences, writing each value as soon as it is set.
 */
package com.zenrimex.cyvabex.tax.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class ServerSettings {

    /**
     * The constructor creates one editor, and every setter reuses it. Each setter calls commit,
     * which writes synchronously and blocks the calling thread until the write finishes.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    private static final String PREF_ACCESS_TOKEN = "prefAccessToken";
    private static final String PREF_REFRESH_TOKEN = "prefRefreshToken";
    private static final String PREF_USER_NAME = "prefUserName";
    private static final String PREF_USER_TYPE = "prefUserType";
    private static final String PREF_HTTP_BASE_URL = "prefHttpBaseUrl";

    public ServerSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        this.context = context;
    }

    public void setAccessToken(String token) {
        editor.putString(PREF_ACCESS_TOKEN, token);
        editor.commit();
    }

    /**
     * Returns an empty string when no token was ever stored. getUserName and getUserType behave
     * the same way.
     */
    public String getAccessToken() {
        return prefs.getString(PREF_ACCESS_TOKEN, "");
    }

    public void setUserName(String userName) {
        editor.putString(PREF_USER_NAME, userName);
        editor.commit();
    }

    public String getUserName() {
        return prefs.getString(PREF_USER_NAME, "");
    }

    public void setRefreshToken(String token) {
        editor.putString(PREF_REFRESH_TOKEN, token);
        editor.commit();
    }

    public void setUserType(String userType) {
        editor.putString(PREF_USER_TYPE, userType);
        editor.commit();
    }

    public String getUserType() {
        return prefs.getString(PREF_USER_TYPE, "");
    }

    /**
     * Returns a built-in default address until setHttpBaseUrl stores one.
     */
    public String getHttpBaseUrl() {
        return prefs.getString(PREF_HTTP_BASE_URL, "http://www.tax-server.example:8077");
    }

    public void setHttpBaseUrl(String baseUrl) {
        editor.putString(PREF_HTTP_BASE_URL, baseUrl);
        editor.commit();
    }
}
