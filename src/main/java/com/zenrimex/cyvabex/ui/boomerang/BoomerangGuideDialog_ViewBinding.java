/*
 * Binds BoomerangGuideDialog's cancel text, background image and learn-more button. A cancel tap
 * goes to onCancel and a learn-more tap goes to onLearnMore; neither receives the tapped view.
 * unbind clears the dialog's fields, then detaches both listeners through the views kept here.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds the views of BoomerangGuideDialog and routes its clicks.
 */
public class BoomerangGuideDialog_ViewBinding implements Unbinder {
    private BoomerangGuideDialog target;
    private View viewBtnLearnMore;
    private View viewTvCancel;

    public BoomerangGuideDialog_ViewBinding(BoomerangGuideDialog target, View source) {
        this.target = target;
        View view;
        // The cancel text is both a field and a click source, so a single lookup supplies both the
        // cast field and the view that takes the listener.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onCancel'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        viewTvCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancel();
            }
        });
        target.ivBgGuide = Utils.findRequiredViewAsType(source, R.id.iv_bg_guide, "field 'ivBgGuide'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_learn_more, "field 'btnLearnMore' and method 'onLearnMore'");
        target.btnLearnMore = Utils.castView(view, R.id.btn_learn_more, "field 'btnLearnMore'", Button.class);
        viewBtnLearnMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLearnMore();
            }
        });
    }

    @Override
    public void unbind() {
        BoomerangGuideDialog target = this.target;
        // A second unbind throws here, because the first one set target to null; the listener
        // views are never touched twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvCancel = null;
        target.ivBgGuide = null;
        target.btnLearnMore = null;
        // Clicks are detached after the fields are cleared. Otherwise a later tap could still call
        // onLearnMore on a dialog whose view fields are already null.
        viewBtnLearnMore.setOnClickListener(null);
        viewBtnLearnMore = null;
        viewTvCancel.setOnClickListener(null);
        viewTvCancel = null;
    }
}
