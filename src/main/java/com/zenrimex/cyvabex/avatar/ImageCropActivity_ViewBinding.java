/*
 * Connects ImageCropActivity's cropImageView to the required CropImageView with id cv_crop_image
 * in the given root view. unbind clears that field and throws if it is called a second time.
 */
package com.zenrimex.cyvabex.avatar;

import android.view.View;

import butterknife.Unbinder;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.CropImageView;

public class ImageCropActivity_ViewBinding implements Unbinder {
  private ImageCropActivity target;

  public ImageCropActivity_ViewBinding(ImageCropActivity target, View source) {
    this.target = target;

    target.cropImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cv_crop_image, "field 'cropImageView'", CropImageView.class);
  }

  @Override
  public void unbind() {
    ImageCropActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropImageView = null;
  }
}
