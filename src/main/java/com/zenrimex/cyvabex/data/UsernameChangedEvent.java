package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus when the user's own name has changed.
 */
public final class UsernameChangedEvent {
}
