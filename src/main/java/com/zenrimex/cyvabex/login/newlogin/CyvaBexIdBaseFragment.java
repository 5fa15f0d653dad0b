/*
 * Builds the shared ID-and-password form with a Terms and Privacy consent line. Subclasses act
 * through two hooks: onInputChanged runs on every password edit, after hasInput is refreshed, and
 * onLogin runs when the next button is clicked. The fragment is its own click and focus listener
 * and dispatches by view id. Subclasses read the typed ID with getInputId and wrap their work in
 * showProgress and hideProgress, which share the single progressDialog and lock the next button.
 * All views are assigned in onCreateView, so these helpers need it to have run first.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvabex.cloud.lemon.MtcUeDb;
import com.zenrimex.cyvabex.common.BaseFragment;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.util.PasswordToggle;
import com.zenrimex.cyvabex.util.UsernameValidator;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

/**
 * Shared layout for CyvaBex ID login and signup. Subclasses react to password edits in
 * onInputChanged and to the next button in onLogin.
 */
public abstract class CyvaBexIdBaseFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
    protected EditText idField;
    protected EditText passwordField;
    /**
     * True while the password field holds at least one character. It is set just before
     * onInputChanged is called, so subclasses always see the current value.
     */
    protected boolean hasInput;
    protected TextView resultView;
    protected ImageButton showPasswordButton;
    protected android.widget.Button nextButton;
    /**
     * Non-null only between showProgress and hideProgress. hideProgress dismisses it and resets it
     * to null.
     */
    protected ProgressDialog progressDialog;
    protected ProgressBar loadingBar;
    protected CheckBox termsCheckBox;
    protected View termsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_cyvabex_id, container, false);
        nextButton = (android.widget.Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        ViewBackgrounds.applyBackground(nextButton, ThemeManager.getRoseRedPrimaryColor());
        nextButton.setTextColor(ThemeManager.getWhiteColorStateList());
        idField = (EditText) rootView.findViewById(R.id.et_id);
        // The focused state must be added before the empty state set, because StateListDrawable
        // takes the first matching entry and the empty set matches every state. The focused
        // drawable is mutated so its color filter stays on this instance.
        StateListDrawable idFingroundStateList = new StateListDrawable();
        Drawable focused = getResources().getDrawable(R.drawable.textfield_focused).mutate();
        focused.setColorFilter(ThemeManager.getRoseRedPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        idFingroundStateList.addState(new int[]{android.R.attr.state_focused}, focused);
        idFingroundStateList.addState(new int[]{}, getResources().getDrawable(R.drawable.textfield_default));
        idField.setBackgroundDrawable(idFingroundStateList);
        passwordField = (EditText) rootView.findViewById(R.id.et_password);
        passwordField.setOnFocusChangeListener(this);
        StateListDrawable pwdFingroundStateList = new StateListDrawable();
        // A separate mutated copy for the password field, so the two state lists do not share one
        // filtered drawable.
        Drawable focusedPwd = getResources().getDrawable(R.drawable.textfield_focused).mutate();
        focusedPwd.setColorFilter(ThemeManager.getRoseRedPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        pwdFingroundStateList.addState(new int[]{android.R.attr.state_focused}, focusedPwd);
        pwdFingroundStateList.addState(new int[]{}, getResources().getDrawable(R.drawable.textfield_default));
        passwordField.setBackgroundDrawable(pwdFingroundStateList);
        passwordField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasInput = !TextUtils.isEmpty(s);
                onInputChanged();
            }

            public void afterTextChanged(Editable s) {

            }
        });
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        resultView = (TextView) rootView.findViewById(R.id.tv_id_result);
        showPasswordButton = (ImageButton) rootView.findViewById(R.id.btn_show_password);
        showPasswordButton.setOnClickListener(this);
        // The toggle starts visible only if the password field already has focus. After that,
        // onFocusChange keeps it in step.
        showPasswordButton.setVisibility(passwordField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        // Selected means the password is hidden. onClick flips the selection and passes the
        // negation to PasswordToggle. So the first tap deselects the button and calls
        // setPasswordVisible(passwordField, true).
        showPasswordButton.setSelected(true);
        showPasswordButton.setColorFilter(ThemeManager.getRoseRedPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        showPasswordButton.setBackgroundDrawable(ThemeManager.createNullRippleDrawable());
        termsCheckBox = (CheckBox) rootView.findViewById(R.id.cb_terms_privacy);
        termsLayout = rootView.findViewById(R.id.ll_terms_privacy);
        TextView termsAndPrivacy = (TextView) rootView.findViewById(R.id.tv_terms_privacy);

        String text = getString(R.string.I_have_read_and_accept_terms_privacy_policy,
                getString(R.string.Terms), getString(R.string.Privacy_policy));
        int termsIndex = text.indexOf(getString(R.string.Terms));
        int privacyIndex = text.indexOf(getString(R.string.Privacy_policy));
        final SpannableString spannable = new SpannableString(text);
        // Each span opens its URL in WebViewActivity, titled with the link word, and draws in the
        // theme's primary color instead of the default link color.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.open(getContext(), getString(R.string.terms_url), getString(R.string.Terms));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeManager.getPrimaryColor());
            }
        }, termsIndex, termsIndex + getString(R.string.Terms).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.open(getContext(), getString(R.string.privacy_url), getString(R.string.Privacy_policy));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeManager.getPrimaryColor());
            }
        }, privacyIndex, privacyIndex + getString(R.string.Privacy_policy).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndPrivacy.setText(spannable);
        // LinkMovementMethod makes the ClickableSpans react to taps. The transparent highlight
        // color suppresses the colored flash on a tapped link.
        termsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndPrivacy.setHighlightColor(Color.TRANSPARENT);

        // Prefills the ID only when the stored user name is non-empty and passes
        // UsernameValidator. Focus then moves to the password field so the user can type the
        // password straight away.
        final String userName = MtcUeDb.Mtc_UeDbGetUserName();
        if (!TextUtils.isEmpty(userName) && UsernameValidator.getInstance().validate(userName)) {
            idField.setText(userName);
            passwordField.requestFocus();
        }

        // 10dp converted to pixels for the screen density, for example 20 px at density 2.0. Only
        // the left inset is kept; top, right and bottom padding of both fields become zero.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        rootView.findViewById(R.id.et_id).setPadding(padding, 0, 0, 0);
        rootView.findViewById(R.id.et_password).setPadding(padding, 0, 0, 0);

        return rootView;
    }


    @Override
    public void onDestroy() {
        // Dismisses any dialog still showing from showProgress before the fragment goes away.
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the password field registers this fragment as its focus listener, so the toggle is
        // visible only while the password field has focus.
        showPasswordButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_show_password) {// show password
            v.setSelected(!v.isSelected());
            PasswordToggle.setPasswordVisible(passwordField, !v.isSelected());
            // Puts the cursor after the last character once the visibility has changed.
            Selection.setSelection(passwordField.getEditableText(), passwordField.getText().length());
        } else if (id == R.id.btn_next) {
            onLogin();
        }
    }

    protected final void hideKeyboard(final View view) {
        // Runs later on the UI thread through the view's queue. getActivity() is read at that
        // moment, so the fragment must still be attached when the runnable executes.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    protected abstract void onInputChanged();

    protected abstract void onLogin();

    /**
     * Raw, untrimmed text of the ID field. It is an empty string when nothing was typed.
     */
    protected final String getInputId() {
        return idField.getText().toString();
    }

    protected final void showProgress(int res) {
        // Disabling the button stops onLogin from firing again while work is in progress.
        nextButton.setEnabled(false);
        // A second call while a dialog is showing only replaces its message, so at most one dialog
        // is open at a time. The dialog is indeterminate and has no title.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(res));
        } else {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(res), true);
        }
    }

    protected final void hideProgress() {
        // The button is re-enabled even when no dialog exists; the dismiss is skipped in that
        // case.
        nextButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
