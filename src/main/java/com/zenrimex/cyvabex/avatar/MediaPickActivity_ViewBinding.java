/*
 * Connects MediaPickActivity's recyclerView to the required RecyclerView with id recyclerView in
 * the given root view. unbind clears that field and throws if it is called a second time.
 */
package com.zenrimex.cyvabex.avatar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.cyvabex.R;

public class MediaPickActivity_ViewBinding implements Unbinder {
  private MediaPickActivity target;

  public MediaPickActivity_ViewBinding(MediaPickActivity target, View source) {
    this.target = target;

    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MediaPickActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
