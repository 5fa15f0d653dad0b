package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.call2.Person;

/**
 * Posted on EventBus when a call has ended, with the peer of the call.
 */
public final class CallTermedEvent {
    public final Person person;

    public CallTermedEvent(Person person) {
        this.person = person;
    }
}
