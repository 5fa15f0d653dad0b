/*
 * Null check that throws a NullPointerException with no message, or returns its argument for
 * inline use.
 */
package com.zenrimex.conf.jccomponent.util;

public final class Preconditions {

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
