/*
 * Binds the image holder's views after the MessageHolder bindings. The progress text, image and
 * mask are required, so binding fails when their ids are missing. ivFailed uses
 * findOptionalViewAsType and is null in layouts without it, which ImageMessageHolder.bind checks.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.ProgressImageView;
import com.cyvabex.R;

public class ImageMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
    private ImageMessageHolder target;

    public ImageMessageHolder_ViewBinding(ImageMessageHolder target, View source) {
        super(target, source);
        this.target = target;

        target.tvProgressPercentage = Utils.findRequiredViewAsType(source, R.id.tvProgressPercentage, "field 'tvProgressPercentage'", CallLogProgressTextView.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ProgressImageView.class);
        target.ivMask = Utils.findRequiredViewAsType(source, R.id.iv_mask, "field 'ivMask'", ImageView.class);
        target.ivFailed = Utils.findOptionalViewAsType(source, R.id.ivFailed, "field 'ivFailed'", ImageView.class);
    }
}
