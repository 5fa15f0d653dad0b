/*
 * Binds the incoming-call screen's name and label texts and its join and ignore buttons to
 * BoomerangCallingActivity. A click on join goes to onClickJoin and a click on ignore goes to
 * onClickIgnore, each with the clicked view. The two button views are also kept here, so unbind
 * can detach their listeners after clearing the activity's fields.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

/**
 * Binds the views of BoomerangCallingActivity and routes its clicks.
 */
public class BoomerangCallingActivity_ViewBinding implements Unbinder {
    private BoomerangCallingActivity target;
    /**
     * Kept only so unbind can remove this button's click listener; the activity's own field for
     * the button is cleared separately.
     */
    private View viewCircleButtonJoin;
    private View viewCircleButtonIgnore;

    public BoomerangCallingActivity_ViewBinding(BoomerangCallingActivity target, View source) {
        this.target = target;
        View view;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
        // One lookup serves both the field and the click handler. findRequiredView fetches the
        // view, then castView checks that it is a CircleButton.
        view = Utils.findRequiredView(source, R.id.circle_button_join, "field 'mCircleButtonJoin' and method 'onClickJoin'");
        target.mCircleButtonJoin = Utils.castView(view, R.id.circle_button_join, "field 'mCircleButtonJoin'", CircleButton.class);
        viewCircleButtonJoin = view;
        // The debouncing listener drops a repeat click that arrives before it re-enables, so a
        // quick double tap calls onClickJoin only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickJoin(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.circle_button_ignore, "field 'mCircleButtonIgnore' and method 'onClickIgnore'");
        target.mCircleButtonIgnore = Utils.castView(view, R.id.circle_button_ignore, "field 'mCircleButtonIgnore'", CircleButton.class);
        viewCircleButtonIgnore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickIgnore(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BoomerangCallingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvName = null;
        target.tvLabel = null;
        target.mCircleButtonJoin = null;
        target.mCircleButtonIgnore = null;
        // Removing the listener drops the anonymous listener's reference to the activity, so the
        // button no longer reaches it after unbind.
        viewCircleButtonJoin.setOnClickListener(null);
        viewCircleButtonJoin = null;
        viewCircleButtonIgnore.setOnClickListener(null);
        viewCircleButtonIgnore = null;
    }
}
