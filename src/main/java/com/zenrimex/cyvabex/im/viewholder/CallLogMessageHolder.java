/*
 * Renders a call-log entry as one TextView line with a tinted leading icon and status text. bind
 * picks the icon from the entry's type and direction, and the tint from its completed and incoming
 * flags. The text is either the raw content or a description from CallLogFormatter, and the text
 * color comes from MessageStyles.getTextColor. The constructor casts the base holder's content
 * view to TextView, so the layout must supply a TextView there.
 */
package com.zenrimex.cyvabex.im.viewholder;

import com.cyvabex.R;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogFormatter;
import com.zenrimex.cyvabex.util.DrawableTint;

public final class CallLogMessageHolder extends MessageHolder {
    private TextView textView;

    public CallLogMessageHolder(View itemView, int holderId) {
        super(itemView, holderId);
        //noinspection ConstantConditions
        textView = (TextView) content;
    }

    @Override
    public final void bind(CallLog callLog) {
        super.bind(callLog);
        // Call status icon.
        int iconId;
        // Type 100 wins over direction and gives ic_im_out; otherwise type 1 means video, e.g. an
        // incoming type 1 gives ic_video_in and an outgoing type 0 gives ic_voice_out.
        if (callLog == null) {
            iconId = R.drawable.ic_voice_out;
        } else if (callLog.getType() == 100) {
            iconId = R.drawable.ic_im_out;
        } else if (callLog.isIncoming()) {
            iconId = callLog.getType()
                    == 1 ? R.drawable.ic_video_in : R.drawable.ic_voice_in;
        } else {
            iconId = callLog.getType()
                    == 1 ? R.drawable.ic_video_out : R.drawable.ic_voice_out;
        }
        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), iconId);
        int textColorId;
        // The tint is chosen apart from the icon: a completed entry gets the missed tint before
        // direction is checked, so a completed incoming video call still shows ic_video_in, but in
        // the missed color.
        if (callLog == null) {
            textColorId = R.color.call_log_item_sent_tint_color;
        } else if (callLog.isCompleted()) {
            textColorId = R.color.call_log_item_missed_tint_color;
        } else if (callLog.isIncoming()) {
            textColorId = R.color.call_log_item_received_tint_color;
        } else {
            textColorId = R.color.call_log_item_sent_tint_color;
        }
        int textColor = itemView.getContext().getResources().getColor(textColorId);
        // The drawable is tinted with the resolved color value, not the resource id.
        drawable = DrawableTint.tintDrawable(drawable, textColor);
        // The relative start slot puts the icon on the leading side, which becomes the right side
        // in right-to-left layouts.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawable, null, null, null);
        // Text.
        String status = "";
        if (callLog == null) {
            status = "";
        } else if (callLog.getType() == 2) {
            status = callLog.getContent();
        } else {
            status = CallLogFormatter.describeCallStatus(callLog);
        }
        textView.setText(status);
        // The text color comes from a different mapping than the icon tint, so the two can differ
        // for the same entry.
        textView.setTextColor(MessageStyles.getTextColor(itemView.getContext().getResources(), callLog));
    }
}
