/*
 * Binds one video tile's SurfaceView to the conference renderer. The adapter sets item, viewMode
 * and selectionMode, then calls bindSurface, which starts a screen or user render; detachSurface
 * and unbind stop it. surfaceAttached keeps stopRender from being called for a surface that is not
 * rendering.
 */
package com.zenrimex.conf.jccomponent.base.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrimex.conf.ConferenceClient;
import com.zenrimex.conf.jccomponent.model.VideoItem;
import com.zenrimex.conf.jccomponent.ComponentHub;
import com.cyvabex.R;

public abstract class VideoViewHolder<RD extends VideoItem> extends RecyclerView.ViewHolder {

    protected Context context;
    private ConferenceClient conf;
    RD item;
    int viewMode;
    boolean selectionMode;
    private SurfaceView surfaceView;
    private boolean surfaceAttached;

    public VideoViewHolder(Context context, View itemView) {
        super(itemView);

        // Read once per holder, so the hub's confManager must be set before holders are built.
        this.conf = ComponentHub.SingletonHolder.getInstance().confManager;
        this.context = context.getApplicationContext();

        FrameLayout surfaceContainer = (FrameLayout) itemView.findViewById(R.id.video_container);
        // An existing first child of the container is reused as the surface. Otherwise a render
        // view is created and kept hidden until rendering starts; selectionMode is still false
        // here, so new surfaces get overlay Z order off.
        surfaceView = (SurfaceView) surfaceContainer.getChildAt(0);
        if (surfaceView == null) {
            surfaceView = ConferenceClient.createRenderView(this.context);
            surfaceContainer.addView(surfaceView);
            surfaceView.setZOrderMediaOverlay(selectionMode);
            surfaceView.setVisibility(View.INVISIBLE);
        }

        surfaceAttached = false;
    }

    public final void detachSurface() {
        if (surfaceView != null && surfaceAttached) {
            surfaceView.setVisibility(View.INVISIBLE);
            conf.stopRender(surfaceView);
            surfaceAttached = false;
        }
    }

    public final void unbind() {
        item = null;

        detachSurface();
    }

    final void bindSurface(boolean surfaceChanged) {
        if (item == null || !item.isVideoOn() || item.status == -1) {
            unbind();
            return;
        }

        // When the tile is unchanged, the running render is left alone, so a rebind for the same
        // item does not restart video.
        if (surfaceChanged) {
            detachSurface();
            // Status 1 attaches the screen share and status 0 the user's view; any other status
            // leaves the surface detached.
            if (item.status == 1) {
                surfaceView.setVisibility(View.VISIBLE);
                conf.startScreenRender(surfaceView, viewMode);
                surfaceAttached = true;
            } else if (item.status == 0) {
                surfaceView.setVisibility(View.VISIBLE);
                conf.startRender(surfaceView, item.getUserId(), viewMode);
                surfaceAttached = true;
            }
        }
    }
}
