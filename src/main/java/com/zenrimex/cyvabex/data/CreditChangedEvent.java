package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus when CreditManager has stored a new credit balance.
 */
public final class CreditChangedEvent {
}
