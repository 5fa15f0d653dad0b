/*
 * Prepends the current user id to a stream id, with no separator between them.
 */
package com.zenrimex.cyvabex.util;

import com.zenrimex.cyvabex.UserIdHelper;

public final class ServerPrefix {
    public static String withServerPrefix(String streamId) {
        return UserIdHelper.getUid() + streamId;
    }
}
