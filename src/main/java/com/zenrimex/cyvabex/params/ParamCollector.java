/*
 * Fills a caller-supplied map with one pair from each provider whose weak reference is still live;
 * later providers overwrite earlier ones with the same key. With providers null, the map is
 * returned unchanged.
 */
package com.zenrimex.cyvabex.params;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Map;

public final class ParamCollector {
    private static LinkedList<WeakReference<ParamProvider>> providers;

    public static Map<String, String> collect(Map<String, String> paramMap) {
        if (providers != null) {
            for (WeakReference<ParamProvider> providerRef : providers) {
                ParamProvider provider = providerRef.get();
                if (provider != null) {
                    paramMap.put(provider.getKey(), provider.getValue());
                }
            }
        }
        return paramMap;
    }

}
