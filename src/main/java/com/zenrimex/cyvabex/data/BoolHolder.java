/*
 * Holds one public, mutable boolean that stays false until a caller sets it.
 */
package com.zenrimex.cyvabex.data;

public final class BoolHolder {

    public boolean flag;
}
