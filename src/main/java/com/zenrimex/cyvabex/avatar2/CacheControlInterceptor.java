package com.zenrimex.cyvabex.avatar2;

import c.ab;
import c.t;

import java.io.IOException;

/**
 * Stateless, so one shared instance serves every client.
 */
final class CacheControlInterceptor implements t {

    private static final CacheControlInterceptor instance = new CacheControlInterceptor();

    private CacheControlInterceptor() {
    }

    public static t getInstance() {
        return instance;
    }

    /**
     * Sets Cache-Control to max-age=31536000 on every response; 31536000 seconds is 365 days.
     */
    @Override
    public ab intercept(t.a_2 chain) throws IOException {
        c.z originReq = chain.a();
        ab originRsp = chain.a(originReq);
        ab newRsp = originRsp.d().a("Cache-Control", "max-age=31536000").a();
        return newRsp;
    }
}
