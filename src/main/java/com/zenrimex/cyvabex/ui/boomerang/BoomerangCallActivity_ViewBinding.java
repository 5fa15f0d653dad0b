/*
 * Looks up the call screen's end, mute and speaker buttons, its main container, chronometer and
 * statistics image in a view tree, and stores them in BoomerangCallActivity's fields. unbind later
 * sets those fields back to null. Construction must come before the activity reads any of these
 * fields, and unbind may run only once.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

/**
 * Binds the views of BoomerangCallActivity.
 */
public class BoomerangCallActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields were filled. unbind sets it to null, which is how a second unbind
     * is detected.
     */
    private BoomerangCallActivity target;

    public BoomerangCallActivity_ViewBinding(BoomerangCallActivity target, View source) {
        this.target = target;
        // Each lookup throws at once, naming the field, if source has no view with this id or the
        // view has another type. A layout missing any of these six views therefore cannot bind.
        target.mBtnEnd = Utils.findRequiredViewAsType(source, R.id.call_button_end, "field 'mBtnEnd'", CircleButton.class);
        target.mBtnMute = Utils.findRequiredViewAsType(source, R.id.call_button_mute, "field 'mBtnMute'", CircleButton.class);
        target.mBtnSpeaker = Utils.findRequiredViewAsType(source, R.id.call_button_speaker, "field 'mBtnSpeaker'", CircleButton.class);
        target.mViewMain = Utils.findRequiredViewAsType(source, R.id.view_main, "field 'mViewMain'", ViewGroup.class);
        target.mChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mChronometer'", Chronometer.class);
        target.mStatisticView = Utils.findRequiredViewAsType(source, R.id.call_statistic, "field 'mStatisticView'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local first, so its fields can still be cleared after
        // this.target is reset.
        BoomerangCallActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mBtnEnd = null;
        target.mBtnMute = null;
        target.mBtnSpeaker = null;
        target.mViewMain = null;
        target.mChronometer = null;
        target.mStatisticView = null;
    }
}
