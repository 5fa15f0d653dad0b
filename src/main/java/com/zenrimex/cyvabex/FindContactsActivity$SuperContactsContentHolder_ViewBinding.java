/*
 * Wires a contact row holder to its views. The constructor finds the avatar, the status view, the
 * button and the two text views inside the row and stores them in the holder's fields. It also
 * sends button taps to the holder's onButtonClicked. unbind undoes both steps, and it may run only
 * once per binding.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class FindContactsActivity$SuperContactsContentHolder_ViewBinding implements Unbinder {
    private FindContactsActivity.SuperContactsContentHolder target;
    /**
     * Kept only so unbind can detach the click listener; the holder's own button field is cleared
     * separately.
     */
    private View buttonView;

    public FindContactsActivity$SuperContactsContentHolder_ViewBinding(FindContactsActivity.SuperContactsContentHolder target, View source) {
        this.target = target;
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.text_result, "field 'tvStatus'", TextView.class);
        // The view is looked up once and serves both the button field and the click handler, so
        // the error description for a missing view names both.
        View view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onButtonClicked'");
        target.button = Utils.castView(view, R.id.button, "field 'button'", TextView.class);
        this.buttonView = view;
        // DebouncingOnClickListener filters rapid repeat taps before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onButtonClicked(p0);
            }
        });
        target.tvPrimary = Utils.findRequiredViewAsType(source, R.id.text_primary, "field 'tvPrimary'", TextView.class);
        target.tvSecondary = Utils.findRequiredViewAsType(source, R.id.text_secondary, "field 'tvSecondary'", TextView.class);
    }

    @Override
    public void unbind() {
        FindContactsActivity.SuperContactsContentHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarView = null;
        target.tvStatus = null;
        target.button = null;
        target.tvPrimary = null;
        target.tvSecondary = null;

        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
