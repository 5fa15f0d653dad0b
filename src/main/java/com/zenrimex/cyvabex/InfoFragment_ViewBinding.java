/*
 * Binds InfoFragment's views. It finds the header views (photo, name, phone number, state,
 * add-friend) and the function card in the source view. It wires debounced click listeners to the
 * add-friend view and to nine function items. All nine items share one handler, onFuncItemClicked,
 * which receives the clicked view, so the fragment must tell them apart by view id. The same nine
 * views are also collected into the fragment's funcItems list. unbind nulls every fragment field
 * and detaches each listener, which is why each clickable view is kept in its own field here.
 */
package com.zenrimex.cyvabex;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class InfoFragment_ViewBinding implements Unbinder {
  private InfoFragment target;

  /**
   * These references exist only so unbind can remove each click listener; the fragment never sees
   * them.
   */
  private View viewAddFriend;
  private View viewVoiceCall;
  private View viewVideoCall;
  private View viewMessage;
  private View viewGroupNew;
  private View viewOut;
  private View viewRegularCall;
  private View viewShare;
  private View viewSettings;
  private View viewRelatedCompany;

  public InfoFragment_ViewBinding(final InfoFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if a view is missing or has the wrong type, so the layout must
    // contain every id bound here.
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", AvatarView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    // A single lookup serves both the tvAddFriend field and the addFriendClicked handler, so the
    // view is cast separately for the field.
    view = Utils.findRequiredView(source, R.id.tv_add_friend, "field 'tvAddFriend' and method 'addFriendClicked'");
    target.tvAddFriend = Utils.castView(view, R.id.tv_add_friend, "field 'tvAddFriend'", TextView.class);
    viewAddFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addFriendClicked();
      }
    });
    target.cardViewFunction = Utils.findRequiredViewAsType(source, R.id.cardView_function, "field 'cardViewFunction'", CardView.class);
    // Each function item passes its own view v to the shared handler; adding a new item means
    // adding its id here, in funcItems and in unbind.
    view = Utils.findRequiredView(source, R.id.tvVoiceCall, "method 'onFuncItemClicked'");
    viewVoiceCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvVideoCall, "method 'onFuncItemClicked'");
    viewVideoCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMessage, "method 'onFuncItemClicked'");
    viewMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvGroupNew, "method 'onFuncItemClicked'");
    viewGroupNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvOut, "method 'onFuncItemClicked'");
    viewOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRegularCall, "method 'onFuncItemClicked'");
    viewRegularCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvShare, "method 'onFuncItemClicked'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSettings, "method 'onFuncItemClicked'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRelatedCompany, "method 'onFuncItemClicked'");
    viewRelatedCompany = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFuncItemClicked(v);
      }
    });
    // The list order is voice call, video call, message, new group, out, regular call, share,
    // settings, related company. Code that indexes funcItems depends on this order.
    target.funcItems = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.tvVoiceCall, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvVideoCall, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvGroupNew, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvOut, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvRegularCall, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvShare, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvSettings, "field 'funcItems'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvRelatedCompany, "field 'funcItems'", TextView.class));
  }

  @Override
  public void unbind() {
    InfoFragment target = this.target;
    // Nulling target before clearing fields makes a repeated unbind fail fast instead of touching
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.tvName = null;
    target.tvPhoneNumber = null;
    target.tvState = null;
    target.tvAddFriend = null;
    target.cardViewFunction = null;
    target.funcItems = null;

    // Removing the listeners releases the anonymous listener objects, which hold the fragment
    // through the captured target.
    viewAddFriend.setOnClickListener(null);
    viewAddFriend = null;
    viewVoiceCall.setOnClickListener(null);
    viewVoiceCall = null;
    viewVideoCall.setOnClickListener(null);
    viewVideoCall = null;
    viewMessage.setOnClickListener(null);
    viewMessage = null;
    viewGroupNew.setOnClickListener(null);
    viewGroupNew = null;
    viewOut.setOnClickListener(null);
    viewOut = null;
    viewRegularCall.setOnClickListener(null);
    viewRegularCall = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewRelatedCompany.setOnClickListener(null);
    viewRelatedCompany = null;
  }
}
