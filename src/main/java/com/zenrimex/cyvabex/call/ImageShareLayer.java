/*
 * Runs the image-sharing overlay during a call. show creates the ImageShareLayout on first use,
 * adds it full-size to container and hidden, and binds its delegate to the call session when the
 * layout's ready flag is set, telling the peer with "start_image_share". release reverses that
 * binding and sets ready again, so the next show binds afresh. sendImage shows a picked image
 * locally and streams it as a file over the call on a background thread. Only a locally started
 * session sends sync start and stop messages through LayerSyncManager.
 */
package com.zenrimex.cyvabex.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.call2.CallInfo;
import com.zenrimex.cyvabex.imageshare.ImageShareDelegate;
import com.zenrimex.cyvabex.imageshare.ImageShareLayout;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.ui.BitmapUtils;
import com.cyvabex.ui.DebugLog;

import java.io.File;

public final class ImageShareLayer extends Layer
{
   public boolean incomingSession;
   public boolean peerInitiated;
   public final Context context;
   public int sessionId;
   /**
    * Passed to the layout's rotate when the layout is first created; later changes do not reach an
    * existing layout.
    */
   public int shareMode;
   public ViewGroup container;
   public ImageShareLayer.ImageShareListener listener;
   public ImageShareLayout imageShareView;

   public ImageShareLayer(Context context)
   {
      this.context = context;
   }

   public final boolean isSharing()
   {
      // Visibility 0 is View.VISIBLE, so this is true only while the layout exists and is on
      // screen.
      return imageShareView != null && imageShareView.getVisibility() == 0;
   }

   @Override
   public final void show()
   {
      DebugLog.info("ImageShareLayer", "show");
      Object view;
      // The layout is created once and kept; rotate, hide and addView all run only on this first
      // show.
      if(imageShareView == null) {
         view = container;
         if(imageShareView == null) {
            imageShareView = new ImageShareLayout(context);
            Object helper = new ImageShareDelegate();
            imageShareView.setDelegate((ImageShareDelegate)helper);
            helper = new ImageShareEventListener(this);
            imageShareView.setEventListener((ImageShareLayout.EventListener) helper);
            imageShareView.rotate(shareMode);
            imageShareView.hide();
            ((ViewGroup)view).addView(imageShareView, new ViewGroup.LayoutParams(-1, -1));
         }
      }

      view = imageShareView;
      // ready marks a layout with no session bound; release sets it, so start is sent again only
      // after a release.
      if(((ImageShareLayout)view).ready) {
         ImageShareLayout layout = imageShareView;
         int sessionId = this.sessionId;
         ImageShareDelegate imageShareDelegate = layout.delegate;
         // An invalid session id means there is no call to share into, so no start message is
         // sent.
         if( sessionId != MtcConstants.INVALIDID) {
            // The call type is worked out only when the delegate was unbound, which is the first
            // binding after a release.
            if(imageShareDelegate.sessionId == MtcConstants.INVALIDID) {
               CallInfo info = CallInfo.getOrCreate(sessionId);
               boolean dialing = info.isDialing();
               String callVideoType;
               if(dialing) {
                  callVideoType = "video";
               } else {
                  callVideoType = "voice";
               }
               new EventBuilder().put("call_video_type", callVideoType);
               JApplication app = JApplication.instance;
               Analytics.refresh();
            }

            imageShareDelegate.sessionId = sessionId;
            MtcCall.Mtc_CallSendStreamData(imageShareDelegate.sessionId, true, "start_image_share", null);
         }
      }

      imageShareView.show();
      sendEvent("shown");
      // When the peer started the share or the session is incoming, the peer already knows, so no
      // sync start is sent.
      if(!isRemoteInitiated()) {
         LayerSyncManager.syncStart(sessionId, "sync_image_share");
      }
   }

   @Override
   public final void hide()
   {
      DebugLog.info("ImageShareLayer", "hide");
      ImageShareLayout layout = imageShareView;
      if(layout != null) {
         // Sync stop is sent only if the overlay was visible, so it pairs with a sync start from a
         // local show.
         if(isShowing()) {
            if(!isRemoteInitiated()) {
               LayerSyncManager.syncStop(sessionId, "sync_image_share");
            }
         }

         imageShareView.hide();
         sendEvent("hidden");
      }
   }

   @Override
   public final boolean isShowing()
   {
      return imageShareView != null && imageShareView.getVisibility() == 0;
   }

   /**
    * Hides the layout's controls and leaves the image and the session binding in place.
    */
   public final void resetCanvas()
   {
      ImageShareLayout layout = imageShareView;
      if(layout != null) {
         layout.hideControls();
      }
   }

   /**
    * Acts only if a session is bound, that is, when ready is false. It tells the peer
    * "stop_image_share" when the session id is valid, then resets the delegate and marks the
    * layout ready for the next show.
    */
   public final void release()
   {
      DebugLog.info("ImageShareLayer", "destroy");
      ImageShareLayout layout = imageShareView;
      if(layout != null) {
         if(!layout.ready) {
            DebugLog.info("ImageShareLayer", "destroy really");
            ImageShareDelegate imageShareDelegate = layout.delegate;
            if(imageShareDelegate.sessionId != MtcConstants.INVALIDID) {
               MtcCall.Mtc_CallSendStreamData(imageShareDelegate.sessionId, true, "stop_image_share", null);
            }

            imageShareDelegate.sessionId = MtcConstants.INVALIDID;
            imageShareDelegate.timestamp = 0;
            layout.ready = true;
            layout.hide();
            sendEvent("destroyed");
         }
      }
   }

   /**
    * Does nothing if the overlay was never created or the image cannot be loaded. The bitmap is
    * scaled to the screen width before it is shown.
    */
   public final void sendImage(final String imagePath)
   {
      ImageShareLayout layout = imageShareView;
      if(layout != null) {
         Context ctx = context;
         int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
         final Bitmap bitmap = BitmapUtils.loadScaledBitmap(imagePath, screenWidth);
         if(bitmap != null) {
            imageShareView.hideControls();
            imageShareView.setImageBitmap(bitmap);
            (new Thread() {
               @Override
               public final void run() {
                  String sentPath = MediaPaths.newCacheImagePath();
                  File sentFile= new File(sentPath);
                  BitmapUtils.saveJpeg(bitmap, sentPath, 80);
                  long sentLength = sentFile.length();
                  DebugLog.info("ImageShareLayer", "sent file created, length=" + sentLength);
                  // For example, a 50,000-byte JPEG first sends a thumbnail, then the full file,
                  // while a 15,000-byte one sends only the full file.
                  if(sentLength > 20480L) {
                     // 如果文件大于20k, 则先创建并传送一个缩略图
                     String thumbnailPath = MediaPaths.newCacheImagePath();
                     File thumbnailFile = new File(thumbnailPath);
                     BitmapUtils.compressToLimit(bitmap, thumbnailPath, 80, sentLength);
                     long thumbnailLength = thumbnailFile.length();
                     StringBuilder builder = new StringBuilder("thumbnail created, length=");
                     builder.append(thumbnailLength);
                     DebugLog.info("ImageShareLayer", builder.toString());

                     DebugLog.info("ImageShareLayer", "thumbnail send result="
                           + MtcCall.Mtc_CallSendStreamFile(sessionId, thumbnailFile.getName(), thumbnailPath, null));
                  }

                  DebugLog.info("ImageShareLayer", "send result="
                        + MtcCall.Mtc_CallSendStreamFile(sessionId, sentFile.getName(), sentPath, null));
               }
            }
            ).start();
         }
      }
   }

   /**
    * True when the peer asked for the overlay or the session was incoming; either way, sync
    * messages are left to the peer.
    */
   private boolean isRemoteInitiated()
   {
      return peerInitiated || incomingSession;
   }

   public interface ImageShareListener {
      void onEvent(String event);
   }

   /**
    * Logs and forwards the event; while no listener is set, the event is dropped.
    */
   public final void sendEvent(final String event)
   {
      ImageShareLayer.ImageShareListener shareListener = listener;
      if(shareListener != null) {
         StringBuilder builder = new StringBuilder("send event: ");
         builder.append(event);
         DebugLog.info("ImageShareLayer", builder.toString());
         shareListener.onEvent(event);
      }
   }

}
