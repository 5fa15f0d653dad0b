/*
 * Looks up MeetingInviteActivity's avatar, group name, memo, root and two button views in the
 * source view, stores them in the activity's fields, and sends taps on the ignore and join buttons
 * to onClickIgnore and onClickJoin. Both button views are also kept here, so unbind can detach
 * their listeners. unbind may run only once; after it, the activity's view fields are null again.
 */
package com.zenrimex.cyvabex.group.meeting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * Binds the views of MeetingInviteActivity and routes its clicks.
 */
public class MeetingInviteActivity_ViewBinding implements Unbinder {
    private MeetingInviteActivity target;
    private View viewCircleButtonJoin;
    private View viewCircleButtonIgnore;

    /**
     * Each required lookup throws if the layout lacks that id or the view has another type, so a
     * layout change that drops one of these views fails here, when the screen is bound.
     */
    public MeetingInviteActivity_ViewBinding(MeetingInviteActivity target, View source) {
        this.target = target;
        View view;
        target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", AvatarView.class);
        target.mTvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'mTvGroupName'", TextView.class);
        target.mTvMemo = Utils.findRequiredViewAsType(source, R.id.tv_memo, "field 'mTvMemo'", TextView.class);
        target.mVgRoot = Utils.findRequiredViewAsType(source, R.id.vg_root, "field 'mVgRoot'", ViewGroup.class);
        // The description names both the field and the click method, so the error for a missing
        // view says what depends on it.
        view = Utils.findRequiredView(source, R.id.circle_button_ignore, "field 'mCircleButtonIgnore' and method 'onClickIgnore'");
        target.mCircleButtonIgnore = Utils.castView(view, R.id.circle_button_ignore, "field 'mCircleButtonIgnore'", CircleButton.class);
        viewCircleButtonIgnore = view;
        // DebouncingOnClickListener ignores further clicks until its reset has been posted to the
        // main thread, so a quick double tap runs onClickIgnore once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickIgnore(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.circle_button_join, "field 'mCircleButtonJoin' and method 'onClickJoin'");
        target.mCircleButtonJoin = Utils.castView(view, R.id.circle_button_join, "field 'mCircleButtonJoin'", CircleButton.class);
        viewCircleButtonJoin = view;
        // Same debouncing for join, so one tap cannot join twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickJoin(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MeetingInviteActivity target = this.target;
        // A second unbind throws instead of passing silently; target is nulled right after this
        // check, which is what makes the check work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mIvAvatar = null;
        target.mTvGroupName = null;
        target.mTvMemo = null;
        target.mVgRoot = null;
        target.mCircleButtonIgnore = null;
        target.mCircleButtonJoin = null;
        // The listeners hold the activity through target, so they are cleared before the view
        // references are dropped.
        viewCircleButtonJoin.setOnClickListener(null);
        viewCircleButtonJoin = null;
        viewCircleButtonIgnore.setOnClickListener(null);
        viewCircleButtonIgnore = null;
    }
}
