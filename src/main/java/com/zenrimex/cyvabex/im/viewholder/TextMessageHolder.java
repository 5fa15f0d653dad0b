/*
 * Binds a text message into a TextView, with auto-linked content and a text color from
 * MessageStyles. Type 4 entries carry JSON that is parsed into MeetingInfo, and only its text is
 * shown. The long-click and touch listeners share the longPressed flag, so the finger's release
 * after a long press is consumed instead of also opening a link.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MeetingInfo;
import com.zenrimex.cyvabex.message.CallLog;

public final class TextMessageHolder extends MessageHolder {
    private TextView textView;
    private boolean longPressed;

    public TextMessageHolder(View itemView, int holderId) {
        super(itemView, holderId);
        //noinspection ConstantConditions
        textView = (TextView) content;
    }

    @Override
    public final void bind(CallLog callLog) {
        super.bind(callLog);
        int textColor = MessageStyles.getTextColor(itemView.getResources(), callLog);
        // Type 4 content is parsed as JSON into MeetingInfo; any other type shows getContent()
        // directly.
        if(callLog.getType()==4){
            MeetingInfo info = InfoHelpers.fromJson(callLog.getContent(),MeetingInfo.class);
            textView.setText(info.getText());
        }else {
            textView.setText(callLog.getContent());
        }

        textView.setTextColor(textColor);
        // Links are detected on every bind and drawn in the same color as the text, so they are
        // marked only by being clickable.
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setLinkTextColor(textColor);
        // LinkMovementMethod makes the detected links respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The flag is set so the ACTION_UP that ends this gesture is swallowed by the
                // touch listener.
                longPressed = true;
                onLongClickContent();
                return true;
            }
        });
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the release after a long press stops the movement method from also
                // opening a link under the finger.
                if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                    longPressed = false;
                    return true;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The flag is reset on each new press, so a gesture that ended without an
                        // ACTION_UP cannot swallow the next tap's release.
                        longPressed = false;
                    }
                    // Other events go to the view's own handling, which still drives link taps and
                    // long-click detection.
                    return v.onTouchEvent(event);
                }
            }
        });
    }
}
