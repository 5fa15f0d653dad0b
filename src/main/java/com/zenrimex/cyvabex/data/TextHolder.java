/*
 * Holds a single public, mutable string assigned in the constructor.
 */
package com.zenrimex.cyvabex.data;

public final class TextHolder {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
