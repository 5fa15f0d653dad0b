/*
 * Connects FeedbackActivity's annotated view fields to the views of an inflated layout and
 * releases them again. The constructor looks up each id in the given source view and assigns the
 * result to the matching field, so the activity can only use those fields after this object has
 * been built. unbind clears the same fields and can succeed only once.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null afterwards, which is how a second unbind is detected.
     */
    private FeedbackActivity target;

    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the quoted field if the id is
        // missing from the layout or the view has a different type, so a layout change that drops
        // one of these ids fails at bind time rather than at first use.
        target.mEditTextFeedback = Utils.findRequiredViewAsType(source, R.id.feedback_txt, "field 'mEditTextFeedback'", EditText.class);
        target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.contact_info, "field 'mEditTextEmail'", EditText.class);
        target.mTxtLogInFailed = Utils.findRequiredViewAsType(source, R.id.issue_log_in_failed, "field 'mTxtLogInFailed'", TextView.class);
        target.mTxtRegisterFailed = Utils.findRequiredViewAsType(source, R.id.issue_register_failed, "field 'mTxtRegisterFailed'", TextView.class);
        target.mTxtNotReceiveCode = Utils.findRequiredViewAsType(source, R.id.issue_not_receive_code, "field 'mTxtNotReceiveCode'", TextView.class);
        target.mTxtCantMakeCalls = Utils.findRequiredViewAsType(source, R.id.issue_cant_make_calls, "field 'mTxtCantMakeCalls'", TextView.class);
        target.mTxtServiceUnavailable = Utils.findRequiredViewAsType(source, R.id.issue_service_unavailable, "field 'mTxtServiceUnavailable'", TextView.class);
        target.mTxtVolumeTooLow = Utils.findRequiredViewAsType(source, R.id.issue_volume_too_low, "field 'mTxtVolumeTooLow'", TextView.class);
        target.mTxtNoRcsContacts = Utils.findRequiredViewAsType(source, R.id.issue_no_rcs_contacts, "field 'mTxtNoRcsContacts'", TextView.class);
        target.mTxtAlwaysShowCalling = Utils.findRequiredViewAsType(source, R.id.issue_always_show_calling, "field 'mTxtAlwaysShowCalling'", TextView.class);
        target.mTxtAlwaysShowRinging = Utils.findRequiredViewAsType(source, R.id.issue_always_show_ringing, "field 'mTxtAlwaysShowRinging'", TextView.class);
        target.mTxtAlwaysShowConnecting = Utils.findRequiredViewAsType(source, R.id.issue_always_show_connecting, "field 'mTxtAlwaysShowConnecting'", TextView.class);
        target.mEditTextCity = Utils.findRequiredViewAsType(source, R.id.contact_city, "field 'mEditTextCity'", EditText.class);
        target.mEditTextCarrier = Utils.findRequiredViewAsType(source, R.id.contact_carrier, "field 'mEditTextCarrier'", EditText.class);
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        // A second call throws instead of silently doing nothing, because target was nulled by the
        // first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here, so the activity holds no views after
        // unbinding; any field added to the constructor needs a matching line here.
        target.mEditTextFeedback = null;
        target.mEditTextEmail = null;
        target.mTxtLogInFailed = null;
        target.mTxtRegisterFailed = null;
        target.mTxtNotReceiveCode = null;
        target.mTxtCantMakeCalls = null;
        target.mTxtServiceUnavailable = null;
        target.mTxtVolumeTooLow = null;
        target.mTxtNoRcsContacts = null;
        target.mTxtAlwaysShowCalling = null;
        target.mTxtAlwaysShowRinging = null;
        target.mTxtAlwaysShowConnecting = null;
        target.mEditTextCity = null;
        target.mEditTextCarrier = null;
    }
}
