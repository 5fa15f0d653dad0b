/*
 * Stateless singleton BiFunction that casts both inputs to WebCall and delegates to
 * BoomerangNewActivity.combineWebCalls. An input that is not a WebCall fails with
 * ClassCastException.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import com.zenrimex.cyvabex.db.WebCall;

final class BoomerangNewWebCallCombiner implements io.reactivex.functions.BiFunction {
    private static final BoomerangNewWebCallCombiner INSTANCE = new BoomerangNewWebCallCombiner();

    private BoomerangNewWebCallCombiner() {
    }

    public static io.reactivex.functions.BiFunction getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object p0, Object p1) throws Exception {
        return BoomerangNewActivity.combineWebCalls((WebCall) p0, (WebCall) p1);
    }
}
