package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus (sticky) when the friend list has been synced with the server.
 */
public final class FriendsSyncedEvent {
}
