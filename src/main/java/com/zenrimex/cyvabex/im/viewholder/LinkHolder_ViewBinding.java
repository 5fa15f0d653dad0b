/*
 * Binds the cover ImageView and the title and summary TextViews onto LinkHolder after the
 * MessageHolder bindings; all three are required, so a layout missing any of them makes binding
 * fail.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyvabex.R;

public class LinkHolder_ViewBinding extends MessageHolder_ViewBinding {
    private LinkHolder target;

    public LinkHolder_ViewBinding(LinkHolder target, View source) {
        super(target, source);
        this.target = target;

        target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    }
}
