/*
 * Holds one public, mutable string that the constructor sets.
 */
package com.zenrimex.cyvabex.data;

public final class StringHolder {

    public String name;

    public StringHolder(String name) {
        this.name = name;
    }
}
