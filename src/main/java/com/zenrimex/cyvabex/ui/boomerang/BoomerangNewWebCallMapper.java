package com.zenrimex.cyvabex.ui.boomerang;

import com.zenrimex.cyvabex.db.WebCall;

import io.reactivex.functions.Function;

/**
 * Stateless singleton Function that casts its input to WebCall and delegates to
 * BoomerangNewActivity.mapWebCall. An input that is not a WebCall fails with ClassCastException.
 */
final class BoomerangNewWebCallMapper implements Function {
    private static final BoomerangNewWebCallMapper INSTANCE = new BoomerangNewWebCallMapper();

    private BoomerangNewWebCallMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object p0) throws Exception {
        return BoomerangNewActivity.mapWebCall((WebCall) p0);
    }
}
