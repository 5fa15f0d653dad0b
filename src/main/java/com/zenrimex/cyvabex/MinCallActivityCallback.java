package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.plus.PremiumManager;

/**
 * A single shared instance with no state. When end-call handling finishes, it calls the static
 * MinCallActivity.onOutCallCharged.
 */
final class MinCallActivityCallback implements PremiumManager.EndCallCallback {
    
    private static final MinCallActivityCallback INSTANCE = new MinCallActivityCallback();

    @Override
    public final void onFinished() {
        MinCallActivity.onOutCallCharged();
    }

    private MinCallActivityCallback() {
    }

    public static PremiumManager.EndCallCallback getInstance() {
        return INSTANCE;
    }
}
