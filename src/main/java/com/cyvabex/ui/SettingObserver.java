/*
 * Forwards changes to one Settings.System value to a listener that is only weakly held. observe
 * registers this observer for the setting's URI, and onChange then calls the listener on the
 * Handler given at construction.
 */
package com.cyvabex.ui;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import java.lang.ref.WeakReference;

public final class SettingObserver extends ContentObserver {

    public String settingName;
    public interface SettingListener {
        void onSettingChanged();
    }

    /**
     * Held weakly so registration does not keep the listener alive; once it is collected, changes
     * are silently dropped.
     */
    private WeakReference<SettingListener> listenerRef;

    public SettingObserver(Handler handler) {
        super(handler);
    }

    public final void setListener(SettingListener listener) {
        listenerRef = listener == null ? null : new WeakReference<>(listener);
    }

    public final void observe(ContentResolver resolver, String setting) {
        // notifyForDescendants is false, so only changes to this exact setting URI are reported.
        resolver.registerContentObserver(Settings.System.getUriFor(setting),
                false, this);
        settingName = setting;
    }

    @Override
    public final void onChange(boolean selfChange) {
        final SettingListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onSettingChanged();
        }
    }

}
