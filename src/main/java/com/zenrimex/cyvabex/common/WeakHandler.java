package com.zenrimex.cyvabex.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly; messages arriving after the owner is gone
 * are dropped.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T owner = reference.get();
        if (owner != null) {
            handleMessage(msg, owner);
        }
    }

    public abstract void handleMessage(Message msg, T owner);
}
