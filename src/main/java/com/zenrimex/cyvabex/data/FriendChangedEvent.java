package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus when a friend relation has changed.
 */
public final class FriendChangedEvent {
}
