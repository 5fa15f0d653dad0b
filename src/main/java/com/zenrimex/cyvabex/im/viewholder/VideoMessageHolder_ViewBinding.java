/*
 * Adds VideoMessageHolder's fields to the base binding. The progress label, video frame and mask
 * are required. The retry icon ivFailed may be missing and then stays null, which bind() checks
 * before using it. unbind() is the base one and clears only the shared fields.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.VideoLayout;

public class VideoMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
  private VideoMessageHolder target;

  @UiThread
  public VideoMessageHolder_ViewBinding(VideoMessageHolder target, View source) {
    super(target, source);

    this.target = target;

    target.tvProgressPercentage = Utils.findRequiredViewAsType(source, R.id.tvProgressPercentage, "field 'tvProgressPercentage'", CallLogProgressTextView.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'videoLayout'", VideoLayout.class);
    target.ivMask = Utils.findRequiredViewAsType(source, R.id.iv_mask, "field 'ivMask'", ImageView.class);
    target.ivFailed = Utils.findOptionalViewAsType(source, R.id.ivFailed, "field 'ivFailed'", ImageView.class);
  }
}
