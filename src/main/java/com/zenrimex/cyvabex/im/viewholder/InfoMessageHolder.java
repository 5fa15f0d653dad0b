/*
 * Message row for one-line notices. bind picks tvContent's text by the log's type. Type 4 reads
 * the text from a MeetingInfo parsed out of the content JSON, and the other handled types format a
 * string resource with the log's name or content.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MeetingInfo;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.R;

public class InfoMessageHolder extends MessageHolder {
    @BindView(R.id.tv_content)
    TextView tvContent;

    public InfoMessageHolder(View itemView, int chatItemRes) {
        super(itemView, chatItemRes);
    }

    @Override
    public void bind(CallLog callLog) {
        super.bind(callLog);
        // Types other than 4, 7, 9, 10 and 11 leave tvContent untouched, so it keeps whatever text
        // it held before.
        if (callLog.getType() == 4) {
            MeetingInfo meetingInfo = NullChecks.requireNonNull(InfoHelpers.fromJson(callLog.getContent(), MeetingInfo.class));
            tvContent.setText(meetingInfo.getText());
        } else if (callLog.getType() == 7) {
            // The direction chooses between the incoming and outgoing wording, and both wordings
            // insert the log's name.
            tvContent.setText(callLog.isIncoming() ?
                    itemView.getContext().getString(R.string.friend_request_incoming, callLog.getName())
                    : itemView.getContext().getString(R.string.friend_request_outgoing, callLog.getName()));
        } else if (callLog.getType() == 9) {
                    // Type 9 is formatted with the log's content, not its name.
                    tvContent.setText(itemView.getContext().getString(R.string.message_content_group_new, callLog.getContent()));

        } else if (callLog.getType() == 10) {
                    tvContent.setText(itemView.getContext().getString(R.string.message_content_friend_invite, callLog.getName()));
        } else if (callLog.getType() == 11) {
            tvContent.setText(itemView.getContext().getString(R.string.message_content_friend_registered, callLog.getName()));
        }
    }
}
