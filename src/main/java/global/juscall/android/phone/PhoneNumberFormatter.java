/*
 * Reformats a phone-number field as the user types, using libphonenumber's AsYouTypeFormatter for
 * the region that matches the dial code found in the text. After each edit it rebuilds the
 * formatter if that dial code changed, or clears it otherwise. It then re-feeds every dial
 * character and replaces the whole text with the result, keeping the cursor beside the same
 * character. The updating flag stops the watcher from reacting to its own replacement.
 */
package global.juscall.android.phone;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;

public final class PhoneNumberFormatter implements TextWatcher {

    private boolean updating = false;
    /**
     * Dial code seen at the previous edit; a different code triggers a new formatter.
     */
    private String lastRawNumber = "";
    /**
     * Region code the current formatter was built for.
     */
    private String formattedNumber = "";
    private com.google.i18n.phonenumbers.AsYouTypeFormatter formatter;

    public PhoneNumberFormatter() {
        PhoneNumberUtil.getInstance();
        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(formattedNumber);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }
        final int selectionEndBeforeFormat = Selection.getSelectionEnd(s);

        String cc = CountryCodeUtil.getDialCodeForNumber(s.toString());
        if (!TextUtils.equals(lastRawNumber, cc)) {
            lastRawNumber = cc;
            formattedNumber = CountryCodeUtil.getRegionByDialCode(lastRawNumber);
            PhoneNumberUtil.getInstance();
            formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(formattedNumber);
        }
        else {
            // The formatter keeps everything it was fed, so it has to be emptied before the full
            // text is fed again.
            formatter.clear();
        }

        afterTextChangedInternal(s, selectionEndBeforeFormat);
    }

    private void afterTextChangedInternal(Editable s, int selectionEndBeforeFormat) {
        // Last dial character before the cursor, -1 if there is none
        int selectionDigitPosition = -1;
        // Scanning starts just before the cursor, clamped to the length: for text "12 3" with the
        // cursor at 3, index 2 is a space, so index 1 is chosen. A cursor end of -1 finds nothing.
        for (int i = Math.min(selectionEndBeforeFormat, s.length()) - 1; i >= 0; i--) {
            if (isDialChar(s.charAt(i))) {
                selectionDigitPosition = i;
                break;
            }
        }
        String formatted = null;
        // Feed a leading '+' unless the text already starts with one.
        if (s.length() == 0 || s.charAt(0) != '+') {
            // On an empty field this alone produces the result, so the field becomes a lone plus
            // sign.
            formatted = formatter.inputDigitAndRememberPosition('+');
        }
        char c;
        for (int i = 0; i < s.length(); i++) {
            if (isDialChar(c = s.charAt(i))) {
                if (i == selectionDigitPosition) {
                    // Remembering here lets getRememberedPosition report where this character ends
                    // up in the formatted text.
                    formatted = formatter.inputDigitAndRememberPosition(c);
                } else {
                    formatted = formatter.inputDigit(c);
                }
            }
        }
        if (!TextUtils.isEmpty(formatted) && formatted.endsWith(" ")) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        if (formatted != null) {
            updating = true;
            int selection = formatter.getRememberedPosition();
            s.replace(0, s.length(), formatted, 0, formatted.length());
            if (selection >= 0) {
                Selection.setSelection(s, selection);
            }
            updating = false;
        }
    }

    private static boolean isDialChar(char c) {
        boolean isDial = (c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#';
        return isDial;
    }
}
