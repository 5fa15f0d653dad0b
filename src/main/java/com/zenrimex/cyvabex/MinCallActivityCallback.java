package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.plus.PremiumManager;

/**
 * A single shared instance with no state. When end-call handling finishes, it calls the static
 * MinCallActivity.access$6600.
 */
final class MinCallActivityCallback implements PremiumManager.EndCallCallback {
    
    private static final MinCallActivityCallback INSTANCE = new MinCallActivityCallback();

    @Override
    public final void onFinished() {
        MinCallActivity.access$6600();
    }

    private MinCallActivityCallback() {
    }

    public static PremiumManager.EndCallCallback getInstance() {
        return INSTANCE;
    }
}
