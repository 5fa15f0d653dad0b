package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus when a friend was added, removed, blocked or unblocked.
 */
public final class FriendsChangedEvent {
}
