// Replacement for the unnamed outside list helper the code calls as com.d.a.a.a (a static
// factory that makes a modifiable list of its arguments); no registry here serves it.
package com.d.a.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class a {

    private a() {
    }

    @SafeVarargs
    public static <T> List<T> a(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
