/*
 * Binds the single required tvContent TextView onto InfoMessageHolder after the MessageHolder
 * bindings; a missing id makes binding fail.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyvabex.R;

public class InfoMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
    private InfoMessageHolder target;

    public InfoMessageHolder_ViewBinding(InfoMessageHolder target, View source) {
        super(target, source);
        this.target = target;

        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    }
}
