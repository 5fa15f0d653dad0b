/*
 * Sets PickCountryActivity's list view from the given view in the constructor and clears it in
 * unbind. A second unbind finds target null and throws.
 */
package global.juscall.android.main;

import android.view.View;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds PickCountryActivity's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class PickCountryActivity_ViewBinding implements Unbinder {
    private PickCountryActivity target;

    public PickCountryActivity_ViewBinding(PickCountryActivity target, View source) {
        this.target = target;

        // The quoted field name goes into the exception message when the id is missing or the view
        // is not a PinnedHeaderListView.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", PinnedHeaderListView.class);
    }

    @Override
    public void unbind() {
        PickCountryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later unbind throws instead of touching the activity.
        this.target = null;

        target.mListView = null;
    }
}
