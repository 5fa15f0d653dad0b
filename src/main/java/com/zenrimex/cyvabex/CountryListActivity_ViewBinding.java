/*
 * Stores the list_view view of the given source into the activity's mListView. unbind clears that
 * field and the stored activity; a second unbind finds no activity and throws.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds CountryListActivity's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class CountryListActivity_ViewBinding implements Unbinder {
    private CountryListActivity target;

    public CountryListActivity_ViewBinding(CountryListActivity target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", PinnedHeaderListView.class);
    }

    @Override
    public void unbind() {
        CountryListActivity target = this.target;
        // A null activity means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
    }
}
