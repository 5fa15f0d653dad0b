/*
 * Relays focus changes of its view to AddProfileActivity.onBirthdayFocusChange, passing only the
 * new focus flag and dropping the view argument.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;

final class AddProfileFocusListener implements View.OnFocusChangeListener {
    private final AddProfileActivity activity;

    AddProfileFocusListener(AddProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        activity.onBirthdayFocusChange(hasFocus);
    }
}
