/*
 * Looks up the six views of one call-log row in the given item view and stores them in the
 * holder's fields, then clears those fields again on unbind. Every lookup is required, so a row
 * layout missing any of these ids fails at construction with a message that names the field.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class CallsFragment$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Held only until unbind, and null afterwards marks the bindings as cleared.
     */
    private CallsFragment.ViewHolder target;

    public CallsFragment$ViewHolder_ViewBinding(final CallsFragment.ViewHolder target, final View view) {
        this.target = target;
        target.mImageViewType = Utils.findRequiredViewAsType(view, R.id.call_log_item_type, "field 'mImageViewType'", ImageView.class);
        target.mImageViewAvatar = Utils.findRequiredViewAsType(view, R.id.call_log_item_avatar, "field 'mImageViewAvatar'", AvatarView.class);
        target.mTextViewName = Utils.findRequiredViewAsType(view, R.id.call_log_item_name, "field 'mTextViewName'", TextView.class);
        target.mTextViewDuration = Utils.findRequiredViewAsType(view, R.id.call_log_item_time, "field 'mTextViewDuration'", TextView.class);
        target.mTextViewDate = Utils.findRequiredViewAsType(view, R.id.call_log_item_date, "field 'mTextViewDate'", TextView.class);
        target.mTextViewUnread = Utils.findRequiredViewAsType(view, R.id.call_log_unread_count, "field 'mTextViewUnread'", TextView.class);
    }

    @Override
    public void unbind() {
        CallsFragment.ViewHolder target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageViewType = null;
        target.mImageViewAvatar = null;
        target.mTextViewName = null;
        target.mTextViewDuration = null;
        target.mTextViewDate = null;
        target.mTextViewUnread = null;
    }
}
