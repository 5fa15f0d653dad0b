package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus when the user asks to top up the out-call credit.
 */
public final class TopupRequestedEvent {
}
