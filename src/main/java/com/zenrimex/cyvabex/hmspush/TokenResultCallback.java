/*
 * Receives the result of HmsPushManager.getToken; onResult leaves the TokenResult unused.
 */
package com.zenrimex.cyvabex.hmspush;

import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.TokenResult;

final class TokenResultCallback implements ResultCallback<TokenResult> {

    @Override
    public void onResult(TokenResult result) {
    }
}
