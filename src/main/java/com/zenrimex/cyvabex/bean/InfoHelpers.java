/*
 * Static JSON helpers built on Gson: fromJson turns any exception thrown while parsing into a null
 * result, and toJson serialises with default Gson settings.
 */
package com.zenrimex.cyvabex.bean;

import com.google.gson.Gson;

public class InfoHelpers {

    public static <T> T fromJson(String json, Class<T> type) {
        // A new Gson is built on each call, and a null result stands for any parse failure, so
        // callers must check for it.
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception jex) {
            return null;
        }
    }

    public static <T> String toJson(T t) {
        return new Gson().toJson(t);
    }

}
