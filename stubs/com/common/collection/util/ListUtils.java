// Replacement for the small outside list utility com.common.collection.util, which no registry
// here serves.
package com.common.collection.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
