/*
 * Sets DialpadActivity's toolbar from the given view in the constructor and clears it in unbind. A
 * second unbind finds target null and throws.
 */
package global.juscall.android.main;

import android.view.View;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds DialpadActivity's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class DialpadActivity_ViewBinding implements Unbinder {
    private DialpadActivity target;

    public DialpadActivity_ViewBinding(DialpadActivity target, View source) {
        this.target = target;

        // The quoted field name goes into the exception message when the id is missing or the view
        // is not a Toolbar.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        DialpadActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field so the binding no longer holds the activity.
        this.target = null;

        target.toolbar = null;
    }
}
