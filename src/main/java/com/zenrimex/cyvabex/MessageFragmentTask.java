package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.message.Conversation;

/**
 * When run, passes the conversation captured at creation to the static
 * MessageFragment.access$1400.
 */
final class MessageFragmentTask implements Runnable {
    
    private final MessageFragment fragment;
    private final Conversation item;

    private MessageFragmentTask(MessageFragment fragment, Conversation item) {
        this.fragment = fragment;
        this.item = item;
    }

    public static Runnable create(MessageFragment fragment, Conversation item) {
        return new MessageFragmentTask(fragment, item);
    }

    @Override
    public final void run() {
        MessageFragment.access$1400(item);
    }
}
