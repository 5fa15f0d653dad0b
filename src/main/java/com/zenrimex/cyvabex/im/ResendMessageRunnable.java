/*
 * Runnable that captures text and a Person and, when run, hands them to
 * MessageSendHelper.resendMessage; the constructor is private, so create is the only way to build
 * one.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.call2.Person;

public final class ResendMessageRunnable implements Runnable {
    private final String content;
    private final Person friend;

    private ResendMessageRunnable(String content, Person friend) {
        this.content = content;
        this.friend = friend;
    }

    public static Runnable create(String content, Person friend) {
        return new ResendMessageRunnable(content, friend);
    }

    @Override
    public void run() {
        MessageSendHelper.resendMessage(content, friend);
    }
}
