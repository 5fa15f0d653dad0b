/*
 * Runnable that captures text and a Person and, when run, hands them to
 * MessageSendHelper.sendMessage; the constructor is private, so create is the only way to build
 * one.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.call2.Person;

public final class SendMessageRunnable implements Runnable {
    private final String content;
    private final Person friend;

    private SendMessageRunnable(String content, Person friend) {
        this.content = content;
        this.friend = friend;
    }

    public static Runnable create(String content, Person friend) {
        return new SendMessageRunnable(content, friend);
    }

    @Override
    public void run() {
        MessageSendHelper.sendMessage(content, friend);
    }
}
