/*
 * Parameter map for ApiClient, which casts each value to String when building a request.
 */
package com.zenrimex.cyvabex.tax.api.params;

import java.util.HashMap;

public final class RequestParams extends HashMap<String, Object> {
}
