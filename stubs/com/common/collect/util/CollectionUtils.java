// Replacement for the small outside collection utility com.common.collect.util, which no
// registry here serves.
package com.common.collect.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
