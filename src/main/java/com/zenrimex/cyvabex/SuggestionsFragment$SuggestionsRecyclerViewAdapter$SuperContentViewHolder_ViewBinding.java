/*
 * Wires a SuperContentViewHolder to its row layout. The constructor finds the avatar, status,
 * button and two text views in the inflated source view and stores them on the holder. It also
 * routes button clicks to the holder's onButtonClicked. unbind later detaches that listener and
 * drops both references, and a repeat call returns at once.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class SuggestionsFragment$SuggestionsRecyclerViewAdapter$SuperContentViewHolder_ViewBinding implements Unbinder {
    private SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperContentViewHolder target;

    /**
     * Second reference to the button, used only by unbind to set the click listener back to null.
     */
    private View viewButton;

    public SuggestionsFragment$SuggestionsRecyclerViewAdapter$SuperContentViewHolder_ViewBinding(final SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperContentViewHolder target, View source) {
        this.target = target;

        View view;
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.text_result, "field 'tvStatus'", TextView.class);
        // The button is looked up as a plain View first because the same view both fills the
        // button field and gets the click listener. The description names both uses in the error
        // raised when the id is absent.
        view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onButtonClicked'");
        target.button = Utils.castView(view, R.id.button, "field 'button'", TextView.class);
        viewButton = view;
        // The debouncing listener drops repeat clicks that arrive before the first has been
        // handled.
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
        // After the first unbind target is null, so a second call does nothing.
        if (target == null) {
            return;
        }
        // Detaches the click listener and drops the holder reference
        viewButton.setOnClickListener(null);
        viewButton = null;
        target = null;
    }

}
