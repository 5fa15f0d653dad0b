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

        target.tvProgressPercentage = Utils.b(source, R.id.tvProgressPercentage, "field 'tvProgressPercentage'", CallLogProgressTextView.class);
        target.ivImage = Utils.b(source, R.id.iv_image, "field 'ivImage'", ProgressImageView.class);
        target.ivMask = Utils.b(source, R.id.iv_mask, "field 'ivMask'", ImageView.class);
        // ivFailed alone uses Utils.a, while the other three use Utils.b. ImageMessageHolder
        // null-checks ivFailed, so layouts may omit that view.
        target.ivFailed = Utils.a(source, R.id.ivFailed, "field 'ivFailed'", ImageView.class);
    }
}
