/*
 * Looks up the RecyclerView with id recycler_view in the source view and stores it in
 * AddYourFriendsActivity.mRecyclerView. unbind nulls that field and the stored target.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds AddYourFriendsActivity's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class AddYourFriendsActivity_ViewBinding implements Unbinder {
    private AddYourFriendsActivity target;

    public AddYourFriendsActivity_ViewBinding(AddYourFriendsActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AddYourFriendsActivity target = this.target;
        // Clearing target after this check makes a second unbind throw instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
