package com.zenrimex.cyvabex.conversation.boot;

import android.content.Context;

/**
 * A guide shown as a system message: a title, a message and a button that opens the settings it
 * asks for. The name is stored as the message content and finds the manager again.
 */
public abstract class BootManager {
    protected final Context context;

    BootManager(Context context) {
        this.context = context;
    }

    /**
     * The reserved id of the conversation that holds the guide.
     */
    public abstract String getType();

    public abstract String getName();

    public abstract String getTitle();

    public abstract String getMessage();

    public abstract String getButtonText();

    public abstract void launchSettings();

    public final String getUid() {
        return getType();
    }

    public final String getSummary() {
        return getMessage();
    }

    public final String getClickText() {
        return getButtonText();
    }

    public final void execute() {
        launchSettings();
    }
}
