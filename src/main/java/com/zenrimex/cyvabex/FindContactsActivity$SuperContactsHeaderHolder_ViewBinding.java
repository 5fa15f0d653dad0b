/*
 * Fills the header holder's tvHeader from the text view with id text in the row, and unbind clears
 * it again. A second unbind throws, because the first one sets target to null.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FindContactsActivity$SuperContactsHeaderHolder_ViewBinding implements Unbinder {
    private FindContactsActivity.SuperContactsHeaderHolder target;

    public FindContactsActivity$SuperContactsHeaderHolder_ViewBinding(FindContactsActivity.SuperContactsHeaderHolder target, View source) {
        this.target = target;
        target.tvHeader = Utils.findRequiredViewAsType(source, R.id.text, "field 'tvHeader'", TextView.class);
    }

    @Override
    public void unbind() {
        FindContactsActivity.SuperContactsHeaderHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvHeader = null;
    }
}
