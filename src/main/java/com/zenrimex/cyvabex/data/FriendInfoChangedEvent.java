package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus when the data of a friend has changed.
 */
public final class FriendInfoChangedEvent {
}
