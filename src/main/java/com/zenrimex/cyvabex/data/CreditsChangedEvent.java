package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus when the out-call credit balance has changed.
 */
public final class CreditsChangedEvent {
}
