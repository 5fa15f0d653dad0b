/*
 * Holds two public, mutable strings, both set by the constructor.
 */
package com.zenrimex.cyvabex.data;

public final class PairHolder {

    public String first;

    public String second;

    public PairHolder(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
