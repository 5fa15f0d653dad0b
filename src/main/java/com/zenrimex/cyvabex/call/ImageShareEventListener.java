/*
 * Turns clicks in the image-share layout into named events on the owning ImageShareLayer. Picking
 * an image and switching to doodle also refresh analytics first; closing asks for the layer to be
 * hidden.
 */
package com.zenrimex.cyvabex.call;

import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.imageshare.ImageShareLayout;

final class ImageShareEventListener
      implements ImageShareLayout.EventListener
{
   final ImageShareLayer imageShareLayer;

   ImageShareEventListener(ImageShareLayer imageShareLayer)
   {
      this.imageShareLayer = imageShareLayer;
   }

   @Override
   public final void onCloseClick()
   {
      imageShareLayer.sendEvent("request_hide");
   }

   @Override
   public final void onPickImageClick()
   {
      Analytics.refresh();
      imageShareLayer.sendEvent("change_image");
   }

   @Override
   public final void onDoodleSwitchClick()
   {
      Analytics.refresh();
      imageShareLayer.sendEvent("doodle");
   }

   @Override
   public final void onImageClick()
   {
      // Tapping the image asks the host to hide the system UI and does not close the layer.
      imageShareLayer.sendEvent("request_hide_system_ui");
   }
}
