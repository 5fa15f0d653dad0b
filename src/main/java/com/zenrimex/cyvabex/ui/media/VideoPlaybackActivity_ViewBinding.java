/*
 * ButterKnife binding that finds the SuperVideoView with id svvPlayback in the source view and
 * stores it in the activity's superVideoView field. unbind clears that field and the target, and a
 * second unbind throws IllegalStateException.
 */
package com.zenrimex.cyvabex.ui.media;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.SuperVideoView;
import com.cyvabex.R;

public class VideoPlaybackActivity_ViewBinding implements Unbinder {
  private VideoPlaybackActivity target;

  public VideoPlaybackActivity_ViewBinding(VideoPlaybackActivity target, View source) {
    this.target = target;

    target.superVideoView = Utils.findRequiredViewAsType(source, R.id.svvPlayback, "field 'superVideoView'", SuperVideoView.class);
  }

  @Override
  public void unbind() {
    VideoPlaybackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.superVideoView = null;
  }
}
