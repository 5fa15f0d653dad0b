/*
 * Process-wide holder of the login country code, phone number and password, each cached in memory
 * and persisted in the login_directory preferences file. Getters return the cached value when it
 * is non-empty and otherwise reload it from the file. Setters update the cache and write through
 * with apply.
 */
package com.zenrimex.cyvabex.call2;

import android.content.Context;
import android.text.TextUtils;

public class LoginInfo {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile LoginInfo instance;
    private String countryCode;
    private String number;
    private String password;
    /**
     * Unlike the three fields above, these are never written to preferences and reset when the
     * process restarts.
     */
    public String accountName;
    public boolean registered;
    public boolean verified;

    public static LoginInfo getInstance() {
        if (instance == null) {
            synchronized (LoginInfo.class) {
                if (instance == null) {
                    instance = new LoginInfo();
                }
            }
        }
        return instance;
    }

    private LoginInfo() {
    }

    public final String getCountryCode(Context context) {
        // An empty cached string counts as unset, so after an empty value is saved every call
        // reads preferences again; a missing key yields an empty string.
        if (!TextUtils.isEmpty(this.countryCode)) {
            return this.countryCode;
        }
        this.countryCode = context.getSharedPreferences("login_directory", 0).getString("key_country_code", "");
        return this.countryCode;
    }

    public final void setCountryCode(Context context, String countryCode) {
        this.countryCode = countryCode;
        // apply writes in the background, but the field is set first, so reads in this process see
        // the new value at once.
        context.getSharedPreferences("login_directory", 0).edit().putString("key_country_code", countryCode).apply();
    }

    public final String getNumber(Context context) {
        if (!TextUtils.isEmpty(this.number)) {
            return this.number;
        }
        this.number = context.getSharedPreferences("login_directory", 0).getString("key_number", "");
        return this.number;
    }

    public final void setNumber(Context context, String number) {
        this.number = number;
        context.getSharedPreferences("login_directory", 0).edit().putString("key_number", number).apply();
    }

    public final String getPassword(Context context) {
        if (!TextUtils.isEmpty(this.password)) {
            return this.password;
        }
        this.password = context.getSharedPreferences("login_directory", 0).getString("key_password", "");
        return this.password;
    }

    public final void setPassword(Context context, String password) {
        this.password = password;
        context.getSharedPreferences("login_directory", 0).edit().putString("key_password", password).apply();
    }
}
