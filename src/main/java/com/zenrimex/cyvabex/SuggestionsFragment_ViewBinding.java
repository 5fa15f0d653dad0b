/*
 * Connects SuggestionsFragment to its layout with Butter Knife: the constructor finds the
 * RecyclerView by id under source, and unbind nulls it.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds SuggestionsFragment's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class SuggestionsFragment_ViewBinding implements Unbinder {
    private SuggestionsFragment target;

    public SuggestionsFragment_ViewBinding(SuggestionsFragment target, View source) {
        this.target = target;

        // Throws if the id is missing under source or the view is not a RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SuggestionsFragment target = this.target;
        // Clearing target before the field makes a second unbind throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
