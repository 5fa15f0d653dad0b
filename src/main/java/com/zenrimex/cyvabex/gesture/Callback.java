/*
 * Declares a single no-argument action run through execute.
 */
package com.zenrimex.cyvabex.gesture;

public interface Callback {

    void execute();
}
