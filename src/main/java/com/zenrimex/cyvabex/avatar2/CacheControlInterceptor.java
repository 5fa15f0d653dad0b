/*
 * Rewrites the Cache-Control header of every response passing through it to max-age=31536000,
 * which is 365 days in seconds. OkHttp's cache then treats each stored response as fresh for that
 * long.
 */
package com.zenrimex.cyvabex.avatar2;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

final class CacheControlInterceptor implements Interceptor {

    private static final CacheControlInterceptor instance = new CacheControlInterceptor();

    private CacheControlInterceptor() {
    }

    public static Interceptor getInstance() {
        return instance;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        okhttp3.Request originReq = chain.request();
        Response originRsp = chain.proceed(originReq);
        Response newRsp = originRsp.newBuilder().header("Cache-Control", "max-age=31536000").build();
        return newRsp;
    }
}
