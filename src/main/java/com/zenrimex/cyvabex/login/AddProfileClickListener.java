/*
 * Forwards every click on the view it is attached to to AddProfileActivity.showDatePicker, without
 * looking at which view was clicked.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;

final class AddProfileClickListener implements View.OnClickListener {
    private final AddProfileActivity activity;

    private AddProfileClickListener(AddProfileActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(AddProfileActivity activity) {
        return new AddProfileClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.showDatePicker();
    }
}
