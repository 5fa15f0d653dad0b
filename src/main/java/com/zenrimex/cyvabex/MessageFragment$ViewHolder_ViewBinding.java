/*
 * Binds one conversation row's views into a MessageFragment.ViewHolder. The constructor looks up
 * the avatar, name, time, date, unread count and status views by id and casts each one to its
 * field type, and unbind clears them again. ButterKnife's findRequiredViewAsType throws when a
 * view is absent, so the row layout must contain all six ids.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.im.widget.StatusView;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class MessageFragment$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind runs; a null target marks the binding as already cleared.
     */
    private MessageFragment.ViewHolder target;

    public MessageFragment$ViewHolder_ViewBinding(MessageFragment.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        // The quoted field descriptions are used only in ButterKnife's error message when a lookup
        // fails.
        viewHolder.mImageViewAvatar = Utils.findRequiredViewAsType(view, R.id.call_log_item_avatar, "field 'mImageViewAvatar'", AvatarView.class);
        viewHolder.mTextViewName = Utils.findRequiredViewAsType(view, R.id.call_log_item_name, "field 'mTextViewName'", TextView.class);
        viewHolder.mTextViewDuration = Utils.findRequiredViewAsType(view, R.id.call_log_item_time, "field 'mTextViewDuration'", TextView.class);
        viewHolder.mTextViewDate = Utils.findRequiredViewAsType(view, R.id.call_log_item_date, "field 'mTextViewDate'", TextView.class);
        viewHolder.mTextViewUnread = Utils.findRequiredViewAsType(view, R.id.call_log_unread_count, "field 'mTextViewUnread'", TextView.class);
        viewHolder.mStatusView = Utils.findRequiredViewAsType(view, R.id.sv_state, "field 'mStatusView'", StatusView.class);
    }

    @Override
    public void unbind() {
        MessageFragment.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            // Unbinding twice is an error rather than a silent no-op.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is dropped before its fields are nulled, so any later unbind call hits the
        // check above.
        this.target = null;
        viewHolder.mImageViewAvatar = null;
        viewHolder.mTextViewName = null;
        viewHolder.mTextViewDuration = null;
        viewHolder.mTextViewDate = null;
        viewHolder.mTextViewUnread = null;
        viewHolder.mStatusView = null;
    }
}
