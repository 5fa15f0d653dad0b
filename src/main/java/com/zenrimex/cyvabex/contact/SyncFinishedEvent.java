/*
 * Empty marker posted on the EventBus each time a contact sync ends, whether or not anything
 * changed.
 */
package com.zenrimex.cyvabex.contact;

public final class SyncFinishedEvent {

    public SyncFinishedEvent() {
    }

}
