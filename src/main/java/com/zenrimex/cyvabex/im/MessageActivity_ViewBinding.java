/*
 * Binds MessageActivity's notification bar, message text, icons, list and bottom action panel to
 * views found by id in the source view. Only the notification layout gets a listener, a debounced
 * click that calls onClickNotification. That view is kept so unbind can detach it.
 */
package com.zenrimex.cyvabex.im;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class MessageActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which then refuses a second call.
     */
    private MessageActivity target;
    private View notificationView;

    public MessageActivity_ViewBinding(final MessageActivity target, View source) {
        this.target = target;
        // Throws when the id is absent and names the field and method in the message.
        View view = Utils.findRequiredView(source, R.id.ll_notification,
            "field 'mLlNotification' and method 'onClickNotification'");
        target.mLlNotification = Utils.castView(view, R.id.ll_notification, "field 'mLlNotification'",
            LinearLayout.class);
        notificationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNotification(p0);
            }
        });
        target.mLlNotificationContent = Utils.findRequiredViewAsType(source, R.id.ll_notification_content,
            "field 'mLlNotificationContent'", LinearLayout.class);
        target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvMessage'",
            TextView.class);
        target.mIvNotificationCall = Utils.findRequiredViewAsType(source, R.id.iv_notification_call,
            "field 'mIvNotificationCall'", ImageView.class);
        target.mIvArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mIvArrow'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'",
            RecyclerView.class);
        // The view is cast to BottomActionPanel, so the layout must use that class for this id.
        target.mBottomActionPanel = Utils.findRequiredViewAsType(source, R.id.bottom_action_panel,
            "field 'mBottomActionPanel'", BottomActionPanel.class);
    }

    /**
     * Clears all seven bound fields first, then removes the notification click listener.
     */
    @Override
    public void unbind() {
        MessageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mLlNotification = null;
        target.mLlNotificationContent = null;
        target.mTvMessage = null;
        target.mIvNotificationCall = null;
        target.mIvArrow = null;
        target.mRecyclerView = null;
        target.mBottomActionPanel = null;
        notificationView.setOnClickListener(null);
        notificationView = null;
    }
}
