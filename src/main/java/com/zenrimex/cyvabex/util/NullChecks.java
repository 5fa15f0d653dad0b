/*
 * Returns its argument unchanged, or throws a NullPointerException with no message when it is
 * null.
 */
package com.zenrimex.cyvabex.util;

public final class NullChecks {
    public static <T> T requireNonNull(T nullableArgument) {
        if (nullableArgument == null) {
            throw new NullPointerException();
        } else {
            return nullableArgument;
        }
    }
}
