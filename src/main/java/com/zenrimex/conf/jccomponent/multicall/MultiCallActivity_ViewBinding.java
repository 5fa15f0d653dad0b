/*
 * Looks up nine views of MultiCallActivity in the source view and stores them in the activity's
 * fields; unbind sets the same fields back to null. The constructor needs a source holding every
 * id below. unbind may run only once per binding.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

/**
 * Binds the views of MultiCallActivity.
 */
public class MultiCallActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null once unbind has run, marking this binding as cleared.
     */
    private MultiCallActivity target;

    public MultiCallActivity_ViewBinding(MultiCallActivity target, View source) {
        this.target = target;
        // Utils.findRequiredViewAsType throws when the id is missing or the view has another type,
        // naming the field in its message. A layout change therefore fails here at bind time
        // rather than later.
        target.mChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mChronometer'", Chronometer.class);
        target.mToast = Utils.findRequiredViewAsType(source, R.id.toast, "field 'mToast'", TextView.class);
        target.mBtnEnd = Utils.findRequiredViewAsType(source, R.id.multi_call_button_end, "field 'mBtnEnd'", CircleButton.class);
        target.mBtnMute = Utils.findRequiredViewAsType(source, R.id.tv_call_mute, "field 'mBtnMute'", TextView.class);
        target.mBtnSpeaker = Utils.findRequiredViewAsType(source, R.id.tv_call_speaker, "field 'mBtnSpeaker'", TextView.class);
        target.mBtnCameraOn = Utils.findRequiredViewAsType(source, R.id.tv_call_camera_on, "field 'mBtnCameraOn'", TextView.class);
        target.mBtnCameraSwitch = Utils.findRequiredViewAsType(source, R.id.tv_call_switch, "field 'mBtnCameraSwitch'", TextView.class);
        target.mStatisticView = Utils.findRequiredViewAsType(source, R.id.call_statistic, "field 'mStatisticView'", ImageView.class);
        target.mViewMain = Utils.findRequiredViewAsType(source, R.id.view_main, "field 'mViewMain'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        MultiCallActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second unbind meets the null check above and throws.
        this.target = null;
        target.mChronometer = null;
        target.mToast = null;
        target.mBtnEnd = null;
        target.mBtnMute = null;
        target.mBtnSpeaker = null;
        target.mBtnCameraOn = null;
        target.mBtnCameraSwitch = null;
        target.mStatisticView = null;
        target.mViewMain = null;
    }
}
