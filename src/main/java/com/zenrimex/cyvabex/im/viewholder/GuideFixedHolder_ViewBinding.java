/*
 * Butter Knife binding that runs the MessageHolder bindings first, then looks up the three
 * TextViews and assigns them to the holder's fields. All three are required, so a layout missing
 * any id makes findRequiredViewAsType fail.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyvabex.R;

public class GuideFixedHolder_ViewBinding extends MessageHolder_ViewBinding {
    private GuideFixedHolder target;

    public GuideFixedHolder_ViewBinding(GuideFixedHolder target, View source) {
        super(target, source);

        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
        target.tvClickText = Utils.findRequiredViewAsType(source, R.id.tvClickText, "field 'tvClickText'", TextView.class);
    }
}
