package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.message.Conversation;

/**
 * When run, marks the conversation captured at creation read, as MessageFragment does 300 ms
 * after a row is opened.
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
        com.zenrimex.cyvabex.im.MessageManager.markRead(item.getUid(), item.getUri());
    }
}
