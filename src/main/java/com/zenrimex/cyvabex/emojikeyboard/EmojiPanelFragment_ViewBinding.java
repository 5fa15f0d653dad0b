/*
 * Used by ButterKnife.bind for EmojiPanelFragment: the constructor looks up the required viewPager
 * and throws if the layout lacks it, and unbind clears the field. unbind works once; a second call
 * throws because target is already null.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class EmojiPanelFragment_ViewBinding implements Unbinder {
    private EmojiPanelFragment target;

    public EmojiPanelFragment_ViewBinding(EmojiPanelFragment target, View source) {
        this.target = target;
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'",
                ViewPager.class);
    }

    @Override
    public void unbind() {
        EmojiPanelFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
    }
}
