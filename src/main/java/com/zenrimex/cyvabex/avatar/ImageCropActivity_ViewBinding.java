package com.zenrimex.cyvabex.avatar;

import android.view.View;

import butterknife.Unbinder;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.CropImageView;

public class ImageCropActivity_ViewBinding implements Unbinder {
  private ImageCropActivity target;

  public ImageCropActivity_ViewBinding(ImageCropActivity target, View source) {
    this.target = target;

    // Finds the view with id cv_crop_image under source and assigns it to cropImageView as a
    // CropImageView.
    target.cropImageView = butterknife.a.c_2.b(source, R.id.cv_crop_image, "field 'cropImageView'", CropImageView.class);
  }
}
