package com.zenrimex.cyvabex.event;

/**
 * Posted on EventBus when a previewed image has finished loading.
 */
public final class ImageLoadedEvent {
}
