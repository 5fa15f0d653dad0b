/*
 * Connects ShareNameCardFragment to its view with Butter Knife: six views are looked up by id
 * under source and cast to TextView or AvatarView. unbind nulls the same six, so the fragment no
 * longer holds them afterwards.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;
import com.zenrimex.cyvabex.view.AvatarView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds ShareNameCardFragment's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class ShareNameCardFragment_ViewBinding implements Unbinder {
    private ShareNameCardFragment target;

    public ShareNameCardFragment_ViewBinding(ShareNameCardFragment target, View source) {
        this.target = target;

        // A lookup that fails throws at once, so fields assigned before it stay set and later ones
        // stay unset.
        target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        target.avPhoto = Utils.findRequiredViewAsType(source, R.id.av_photo, "field 'avPhoto'", AvatarView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvSendCardTo = Utils.findRequiredViewAsType(source, R.id.tv_send_card_to, "field 'tvSendCardTo'", TextView.class);
        target.tvCyvaBexId = Utils.findRequiredViewAsType(source, R.id.tv_cyva_bex_id, "field 'tvCyvaBexId'", TextView.class);
    }

    @Override
    public void unbind() {
        ShareNameCardFragment target = this.target;
        // target doubles as the bound flag: it is null after the first unbind, so a second one
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSend = null;
        target.tvCancel = null;
        target.avPhoto = null;
        target.tvName = null;
        target.tvSendCardTo = null;
        target.tvCyvaBexId = null;
    }
}
