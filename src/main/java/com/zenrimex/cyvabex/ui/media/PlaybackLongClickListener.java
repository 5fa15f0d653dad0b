/*
 * Long-click listener that passes the name captured at creation to
 * VideoPlaybackActivity.onVideoLongClick and returns its result as the consumed flag; instances
 * are made only through create.
 */
package com.zenrimex.cyvabex.ui.media;

import android.view.View;

final class PlaybackLongClickListener implements View.OnLongClickListener {
  private final VideoPlaybackActivity activity;
  private final String name;

  private PlaybackLongClickListener(VideoPlaybackActivity activity, String name) {
    this.activity = activity;
    this.name = name;
  }

  public static View.OnLongClickListener create(VideoPlaybackActivity activity, String name) {
    return new PlaybackLongClickListener(activity, name);
  }

  @Override
  public final boolean onLongClick(View view) {
    return activity.onVideoLongClick(name);
  }
}
