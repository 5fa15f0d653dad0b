/*
 * Connects a FindFriendsActivity to its layout. The constructor looks up the required tv_skip
 * view, stores it in the activity's mTvSkip field and routes its clicks to onSkip(). unbind()
 * reverses this once: it clears the field and the listener, and a second call throws.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.cyvabex.R;

public class FindFriendsActivity_ViewBinding implements Unbinder {
    private FindFriendsActivity target;
    private View skipView;

    public FindFriendsActivity_ViewBinding(FindFriendsActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_skip, "field 'mTvSkip' and method 'onSkip'");
        target.mTvSkip = Utils.castView(view, R.id.tv_skip, "field 'mTvSkip'", TextView.class);
        skipView = view;
        // A DebouncingOnClickListener drops extra clicks that arrive before the first one has been
        // handled, so a quick double tap calls onSkip() once.
        skipView.setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public final void doClick(View v) {
                        target.onSkip();
                    }
                });
    }

    @Override
    public void unbind() {
        FindFriendsActivity target = this.target;
        // A null target means unbind() has already run; throwing here stops the listener and field
        // from being cleared twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvSkip = null;
        skipView.setOnClickListener(null);
        skipView = null;
    }
}
