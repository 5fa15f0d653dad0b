/*
 * Wraps an Android Bundle behind chained put calls. Analytics2.logEvent hands the public bundle
 * field to Firebase.
 */
package com.zenrimex.cyvabex.analytics;

import android.os.Bundle;

public final class EventBuilder {

    public Bundle bundle;

    public EventBuilder() {
        bundle = new Bundle();
    }

    /**
     * Returns this, so puts chain; a second put with the same key replaces the first value.
     */
    public final EventBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public final EventBuilder put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

}
