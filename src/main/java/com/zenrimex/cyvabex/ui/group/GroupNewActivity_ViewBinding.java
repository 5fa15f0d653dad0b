/*
 * Connects GroupNewActivity's name field and next button to the views in its layout, and routes
 * clicks on the button to userPicker. unbind clears those fields and removes the click listener. A
 * second call to unbind throws IllegalStateException.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.cyvabex.R;

public class GroupNewActivity_ViewBinding implements Unbinder {
    private GroupNewActivity target;
    private View clickView;

    public GroupNewActivity_ViewBinding(GroupNewActivity activity, View source) {
        this.target = activity;
        activity.etGroupName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'etGroupName'", EditText.class);
        // The same view is both the btnNext field and the click target, and the description string
        // names both uses for the error thrown when the view is missing.
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'userPicker'");
        activity.btnNext = butterknife.internal.Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
        clickView = view;
        // The debouncing listener drops clicks that arrive too close together, which keeps a
        // double tap from creating the group twice.
        clickView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                activity.userPicker();
            }
        });
    }

    @Override
    public void unbind() {
        GroupNewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etGroupName = null;
        target.btnNext = null;

        clickView.setOnClickListener(null);
        clickView = null;
    }
}
