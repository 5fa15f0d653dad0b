/*
 * Connects a media preview holder's photo view and video view. Both lookups are optional, so a row
 * inflated from a layout that has only one of them leaves the other field null. unbind clears both
 * fields, and calling it a second time throws IllegalStateException.
 */
package com.zenrimex.cyvabex.ui.media;

import android.view.View;

import butterknife.Unbinder;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.SuperVideoView;

import uk.co.senab.photoview.PhotoView;

public class MediaPreviewActivity$MediaPreviewHolder_ViewBinding implements Unbinder {
    private MediaPreviewActivity.MediaPreviewHolder target;

    public MediaPreviewActivity$MediaPreviewHolder_ViewBinding(MediaPreviewActivity.MediaPreviewHolder holder, View source) {
        this.target = holder;
        holder.photoView = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.photoView, "field 'photoView'", PhotoView.class);
        holder.superVideoView = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.superVideoView, "field 'superVideoView'", SuperVideoView.class);
    }

    @Override
    public void unbind() {
        MediaPreviewActivity.MediaPreviewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.superVideoView = null;
    }
}
