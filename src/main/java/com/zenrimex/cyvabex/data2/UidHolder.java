/*
 * Holds one uid string, set once at construction.
 */
package com.zenrimex.cyvabex.data2;

public final class UidHolder {
    public final String uid;

    public UidHolder(String id) {
        this.uid = id;
    }
}
