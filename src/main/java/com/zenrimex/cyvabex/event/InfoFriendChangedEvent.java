package com.zenrimex.cyvabex.event;

/**
 * Posted on EventBus when a friend shown in a profile has changed.
 */
public final class InfoFriendChangedEvent {
}
