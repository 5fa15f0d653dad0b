/*
 * Callback reporting a new on or off state.
 */
package com.zenrimex.cyvabex.plus;

public interface ToggleListener {
    void onToggle(boolean on);
}
