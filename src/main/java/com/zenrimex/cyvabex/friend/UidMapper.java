/*
 * Converts one input item into the uid string that findUids validates and sends.
 */
package com.zenrimex.cyvabex.friend;

public interface UidMapper<T> {

    String toUid(T source);
}
