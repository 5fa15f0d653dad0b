package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus when the out-call credits shown in the membership screen have changed.
 */
public final class OutCreditsChangedEvent {
}
