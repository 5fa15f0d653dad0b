/*
 * Binds GroupCallingActivity's member list and join button, and sends a join tap to
 * showJoinMeetingDialog with no arguments. unbind clears both fields, then takes the listener off
 * the join view kept here.
 */
package com.zenrimex.cyvabex.ui.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds the views of GroupCallingActivity and routes its clicks.
 */
public class GroupCallingActivity_ViewBinding implements Unbinder {
    private GroupCallingActivity target;
    /**
     * The join button as a plain View, kept so unbind can remove its listener after the activity's
     * field is cleared.
     */
    private View viewBtnJoin;

    public GroupCallingActivity_ViewBinding(GroupCallingActivity target, View source) {
        this.target = target;
        View view;
        target.recyclerViewMembers = Utils.findRequiredViewAsType(source, R.id.recyclerView_members, "field 'recyclerViewMembers'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_join, "field 'btnJoin' and method 'showJoinMeetingDialog'");
        target.btnJoin = Utils.castView(view, R.id.btn_join, "field 'btnJoin'", Button.class);
        viewBtnJoin = view;
        // Debouncing drops a second tap that arrives before the listener re-enables, so a double
        // tap asks for the dialog only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showJoinMeetingDialog();
            }
        });
    }

    @Override
    public void unbind() {
        GroupCallingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerViewMembers = null;
        target.btnJoin = null;
        viewBtnJoin.setOnClickListener(null);
        viewBtnJoin = null;
    }
}
