package com.zenrimex.cyvabex;

import android.content.DialogInterface;
import android.view.View;

/**
 * Keeps the view captured at creation, so a later dialog click acts on that same view through
 * MessageFragment.deleteConversation, whichever button is pressed.
 */
final class MessageFragmentClickListener implements DialogInterface.OnClickListener {
    
    private final MessageFragment fragment;
    private final View view;

    private MessageFragmentClickListener(MessageFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static DialogInterface.OnClickListener create(MessageFragment fragment, View view) {
        return new MessageFragmentClickListener(fragment, view);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.deleteConversation(view);
    }
}
