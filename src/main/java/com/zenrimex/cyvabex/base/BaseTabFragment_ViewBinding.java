/*
 * Binds a BaseTabFragment to its views. The constructor looks up the toolbar, avatar, dot and
 * premium badge in the source view and wires a debounced avatar click to showDrawerLayout.
 * unbind() clears those fields and removes the listener again.
 */
package com.zenrimex.cyvabex.base;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class BaseTabFragment_ViewBinding implements Unbinder {

  private BaseTabFragment target;

  private View avatarView;

  public BaseTabFragment_ViewBinding(final BaseTabFragment target, View source) {
    this.target = target;

    // The findRequired lookups throw if a view is missing or of another type, naming the field in
    // the message.
    target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View avatar = butterknife.internal.Utils.findRequiredView(source, R.id.iv_toolbar_avatar, "field 'userAvatar' and method 'showDrawerLayout'");
    target.userAvatar = butterknife.internal.Utils.castView(avatar, R.id.iv_toolbar_avatar, "field 'userAvatar'", AvatarView.class);
    // Kept so that unbind() can remove the click listener from it.
    avatarView = avatar;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap does not
    // toggle the drawer twice.
    avatar.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.showDrawerLayout();
      }
    });
    target.avatarDot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_toolbar_avatar_dot, "field 'avatarDot'", ImageView.class);
    target.avatarPremium = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_toolbar_premium, "field 'avatarPremium'", ImageView.class);
  }


  @Override

  public void unbind() {

  
  BaseTabFragment target = this.target;

  
  // A second call finds target already null and throws here.
  if (target == null) throw new IllegalStateException("Bindings already cleared.");

  
  this.target = null;


  
  target.toolbar = null;

  
  target.userAvatar = null;

  
  target.avatarDot = null;

  
  target.avatarPremium = null;


  
  avatarView.setOnClickListener(null);

  
  avatarView = null;

  }
}
