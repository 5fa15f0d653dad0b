/*
 * Collects a translation correction from the user and sends it. The wrong and the correct
 * translation are both required: they show an inline error when empty on send and clear it as soon
 * as they get text. An optional corrector name is prefilled from the last sent value or the
 * profile nickname and is remembered in shared preferences. A successful send records an analytics
 * event, uploads the same note, shows a thanks toast and finishes. finish hides the soft keyboard
 * first and delays the actual close.
 */
package com.zenrimex.cyvabex.settings;

import android.app.Service;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.ui.DiagnosticsUploader;

public class TranslationCorrectionActivity extends BaseActivity {

    /**
     * These layouts are kept as fields because the text watchers clear their error and send sets
     * it.
     */
    TextInputLayout wrongTranslationLayout;
    private EditText wrongEdit;
    TextInputLayout correctTranslationLayout;
    private EditText correctEdit;
    private EditText correctorEdit;
    /**
     * Profile nickname read in onCreate; it is used only when no corrector name was saved.
     */
    private String defaultCorrectorName;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_translation_correction;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Translation_correction);
    }

    @Override
    protected final String getPageName() {
        return "TranslationCorrectionActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wrongTranslationLayout = (TextInputLayout) findViewById(
                R.id.wrong_translation);
        correctTranslationLayout = (TextInputLayout) findViewById(
                R.id.correct_translation);
        TextInputLayout correctorNameLayout = (TextInputLayout) findViewById(
                R.id.corrector_name);
        wrongEdit = wrongTranslationLayout.getEditText();
        correctEdit = correctTranslationLayout.getEditText();
        correctorEdit = correctorNameLayout.getEditText();
        // Clears the required-field error once text is entered. Deleting the text does not bring
        // the error back; that happens only on the next send.
        wrongEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) wrongTranslationLayout.setErrorEnabled(false);
            }

            @Override
            public final void afterTextChanged(Editable s) {}
        });
        correctEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) correctTranslationLayout.setErrorEnabled(false);
            }

            @Override
            public final void afterTextChanged(Editable s) {}
        });

        // Prefill order: the saved corrector name, then the nickname. If both are empty, the field
        // stays blank.
        defaultCorrectorName = ProfileManager.getInstance().getNickName();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String correctorName = pref.getString("corrector_name", "");
        if (TextUtils.isEmpty(correctorName)) {
            correctorName = TextUtils.isEmpty(defaultCorrectorName) ? null : defaultCorrectorName;
        }
        if (!TextUtils.isEmpty(correctorName)) {
            correctorEdit.setText(correctorName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send) {
            // The wrong translation is validated first, so with both fields empty only that one is
            // flagged and focused. The correct field is checked after the first one is filled.
            final String wrongTranslation = wrongEdit.getText().toString();
            final String correctTranslation = correctEdit.getText().toString();
            if (!validateField(
                    wrongTranslationLayout,
                    wrongTranslation,
                    getString(R.string.Enter_wrong_translation))) {
                focusAndShowKeyboard(wrongEdit);
            } else if (!validateField(
                    correctTranslationLayout,
                    correctTranslation,
                    getString(R.string.Enter_correct_translation))) {
                focusAndShowKeyboard(correctEdit);
            } else {
                // The name is saved even when empty. That overwrites an earlier name, so the
                // nickname is prefilled next time.
                String correctorName = correctorEdit.getText().toString();

                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("corrector_name", correctorName);
                // commit writes synchronously, so the name is stored before the activity finishes.
                editor.commit();

                // Note format: wrong text, a newline, correct text, then an optional newline and
                // '#name#'. For example, "colour", "color" and "abc" give "colour\ncolor\n#abc#".
                String note = wrongTranslation + "\n" + correctTranslation;
                if (!TextUtils.isEmpty(correctorName)) {
                    note += "\n#" + correctorName + "#";
                }
                UmengAnalytics.onEvent(this, "translate_send", note);
                DiagnosticsUploader.uploadTranslation(note);

                Toasts.showResourceToast(this, R.string.Thanks_for_your_support);

                finish();
            }
            // The send item is consumed whether or not validation passed.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard from both fields, then posts super.finish on each field with a 100 ms
     * delay, so the close comes after the keyboard request.
     */
    @Override
    public void finish() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(wrongEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(correctEdit.getWindowToken(), 0);

        wrongEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslationCorrectionActivity.super.finish();
            }
        }, 100);
        correctEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslationCorrectionActivity.super.finish();
            }
        }, 100);
    }

    /**
     * For empty text, sets the error on the layout and returns false. Otherwise it clears the
     * error by passing null and returns true.
     */
    private static boolean validateField(
            TextInputLayout textInputLayout, String text, String error) {
        if (TextUtils.isEmpty(text)) {
            textInputLayout.setError(error);
            return false;
        } else {
            textInputLayout.setError(null);
            return true;
        }
    }

    /**
     * Requests focus at once but shows the keyboard from a posted runnable, so that call runs
     * after the focus request has been handled.
     */
    private void focusAndShowKeyboard(final EditText editText) {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        });
    }
}
