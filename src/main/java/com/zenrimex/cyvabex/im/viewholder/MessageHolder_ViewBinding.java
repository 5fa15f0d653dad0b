/*
 * Fills MessageHolder's view fields from the row view and attaches its click handlers; unbind()
 * clears both. The sv_state, iv_avatar, tv_name, content and tv_delivered views may be missing and
 * then stay null, while tv_date must exist. Listeners are attached only to the avatar and content
 * views that were actually found, and those views are remembered so unbind() can detach exactly
 * them.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.im.widget.StatusView;
import com.zenrimex.cyvabex.view.AvatarView;

public class MessageHolder_ViewBinding implements Unbinder {
  private MessageHolder target;

  /**
   * Kept only so unbind() can remove the listener. It stays null when the layout has no avatar.
   */
  private View viewAvatar;

  private View viewContent;

  @UiThread
  public MessageHolder_ViewBinding(final MessageHolder target, View source) {
    this.target = target;

    View view;
    // findOptionalViewAsType yields null when the id is absent from the layout.
    target.svState = Utils.findOptionalViewAsType(source, R.id.sv_state, "field 'svState'", StatusView.class);
    view = source.findViewById(R.id.iv_avatar);
    target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", AvatarView.class);
    if (view != null) {
      viewAvatar = view;
      // ButterKnife's DebouncingOnClickListener drops rapid repeat taps before they reach the
      // handler.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClickAvatar(v);
        }
      });
    }
    target.tvName = Utils.findOptionalViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // A required lookup: ButterKnife throws if tv_date is missing from the layout.
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    view = source.findViewById(R.id.content);
    target.content = view;
    if (view != null) {
      viewContent = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClickContent(v);
        }
      });
      // The handler's return value decides whether the long press is consumed.
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          return target.onLongClickContent();
        }
      });
    }
    target.tvDelivered = Utils.findOptionalViewAsType(source, R.id.tv_delivered, "field 'tvDelivered'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageHolder target = this.target;
    // A second unbind() throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.svState = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvDate = null;
    target.content = null;
    target.tvDelivered = null;

    if (viewAvatar != null) {
      viewAvatar.setOnClickListener(null);
      viewAvatar = null;
    }
    if (viewContent != null) {
      viewContent.setOnClickListener(null);
      viewContent.setOnLongClickListener(null);
      viewContent = null;
    }
  }
}
