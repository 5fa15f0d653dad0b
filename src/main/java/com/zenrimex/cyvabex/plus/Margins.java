/*
 * Holds four integer insets, left, top, right and bottom, set once by the constructor.
 */
package com.zenrimex.cyvabex.plus;

public final class Margins {
    int left;
    int top;
    int right;
    int bottom;

    public Margins(int l, int t, int r, int b) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
    }
}
