/*
 * Adds the three name-card views to the base binding, all of them required, so a layout without
 * avatar, tv_nickname or tv_phone_number fails at bind time. The super constructor runs first and
 * binds the shared fields and listeners. unbind() is the base one and clears only the shared
 * fields.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;

public class NameCardMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
  private NameCardMessageHolder target;

  @UiThread
  public NameCardMessageHolder_ViewBinding(NameCardMessageHolder target, View source) {
    super(target, source);

    this.target = target;

    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
  }
}
