/*
 * Reads a chat message style's background, bubble, send-button and date colors and its decoration
 * drawable ids into fields, all in one constructor pass. Any attribute the style lacks reads as 0,
 * and ThemeAttrs builds one of these from its messageTheme reference.
 */
package com.zenrimex.cyvabex.theme;

import android.content.Context;
import android.content.res.TypedArray;

import com.cyvabex.R;

public final class MessageThemeAttrs {
    private int decorationRes = 0;
    private int backgroundColor = 0;
    private int incomingIconRes = 0;
    private int outgoingIconRes = 0;
    private int sendIconRes = 0;
    public int sendButtonColor = 0;
    public int incomingBubbleColor = 0;
    public int outgoingBubbleColor = 0;
    public int dateColor = 0;
    /**
     * Application context, so holding this object does not keep the caller's context reachable;
     * the attributes themselves are read through the passed context.
     */
    private Context appContext;

    public MessageThemeAttrs(Context context, int messageTheme) {
        appContext = context.getApplicationContext();
        // A style id of 0 skips the lookup entirely, leaving every color and resource field at 0.
        if (messageTheme != 0) {
            TypedArray messageArray = context.obtainStyledAttributes(
                    messageTheme,
                    R.styleable.MessageTheme);
            decorationRes = messageArray.getResourceId(
                    R.styleable.MessageTheme_chatBackgroundDecoration,
                    0);
            backgroundColor = messageArray.getColor(
                    R.styleable.MessageTheme_chatBackgroundColor, 0);
            incomingIconRes = messageArray.getResourceId(
                    R.styleable.MessageTheme_incomingDecorationIcon,
                    0);
            outgoingIconRes = messageArray.getResourceId(
                    R.styleable.MessageTheme_outgoingDecorationIcon,
                    0);
            sendIconRes = messageArray
                    .getResourceId(R.styleable.MessageTheme_sendDecorationIcon, 0);
            incomingBubbleColor = messageArray
                    .getColor(R.styleable.MessageTheme_incomingBubbleColor, 0);
            outgoingBubbleColor = messageArray
                    .getColor(R.styleable.MessageTheme_outgoingBubbleColor, 0);
            sendButtonColor = messageArray
                    .getColor(R.styleable.MessageTheme_sendButtonColor, 0);
            dateColor = messageArray
                    .getColor(R.styleable.MessageTheme_dateColor, 0);
            // Recycled only after the last read, since a recycled TypedArray must not be used
            // again.
            messageArray.recycle();
        }
    }

}
