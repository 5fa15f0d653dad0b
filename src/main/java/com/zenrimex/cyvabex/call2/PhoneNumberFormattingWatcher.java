/*
 * Reformats a phone number field on every edit and keeps the cursor after the same digit. It feeds
 * all digits of the text through libphonenumber's AsYouTypeFormatter for a fixed region and writes
 * the result back in place. For regions in REGION_CODES a leading '0' is fed in first, then cut
 * from the output and from the remembered cursor position. The formatting flag stops the replace
 * call from triggering a second pass.
 */
package com.zenrimex.cyvabex.call2;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.Locale;

public final class PhoneNumberFormattingWatcher implements TextWatcher {
	private static final String[] REGION_CODES = new String[]{"GB", "SA", "AE", "BR", "IN", "FR", "VN", "TH", "IQ", "IT", "DE", "KR", "PK", "TW", "NL", "GG", "IM", "JE"};
	private String region;
	private com.google.i18n.phonenumbers.AsYouTypeFormatter asYouTypeFormatter;
	private boolean formatting = false;

	/**
	 * A null region is rejected; the no-argument form uses the default locale's country.
	 */
	public PhoneNumberFormattingWatcher(String countryCode) {
		if(countryCode == null) {
			throw new IllegalArgumentException();
		} else {
			com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
			this.asYouTypeFormatter = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
			this.region = countryCode;
		}
	}

	public PhoneNumberFormattingWatcher() {
		this(Locale.getDefault().getCountry());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public synchronized void afterTextChanged(Editable editable) {
		if(!this.formatting) {

			int selectionStartPos = Selection.getSelectionEnd(editable);
			this.asYouTypeFormatter.clear();
			boolean trunkPrefixNeeded = isInRegionList(this.region);
			String formatted = null;
			// Index of the last digit before the cursor. The formatter remembers its position so
			// the cursor can be placed right after that digit in the new text; e.g. text "12 3"
			// with the cursor at 4 gives index 3, which holds '3' and is used directly.
			int rawEditableCursorPos = selectionStartPos - 1;

			int i;
			// step back to the last digit at or before the cursor
			for(; rawEditableCursorPos >= 0 && !isDigit(editable.charAt(rawEditableCursorPos)); --rawEditableCursorPos) {
				;
			}

			if(trunkPrefixNeeded) {
				this.asYouTypeFormatter.inputDigit('0');
			}

			char c;

			for(i = 0; i < editable.length(); ++i) {
				c = editable.charAt(i);
				if(isDigit(c)) {
					if(i == rawEditableCursorPos) {
						formatted = this.asYouTypeFormatter.inputDigitAndRememberPosition(c);
					} else {
						formatted = this.asYouTypeFormatter.inputDigit(c);
					}
				}
			}

			if(!TextUtils.isEmpty(formatted)) {
				if(trunkPrefixNeeded) {
					formatted = formatted.substring(1);
				}

				if(formatted.endsWith(" ")) {
					formatted = formatted.substring(0, formatted.length() - 1);
				}
			}

			if(formatted != null) {
				this.formatting = true;
				i = this.asYouTypeFormatter.getRememberedPosition();
				if(isInRegionList(this.region)) {
					--i;
				}

				editable.replace(0, editable.length(), formatted, 0, formatted.length());
				// After the trunk-prefix shift the position can drop to -1, as when the remembered
				// position was 0, and the selection is then left as replace set it.
				if(i >= 0) {
					Selection.setSelection(editable, i);
				}

				this.formatting = false;
			}

		}
	}

	public static boolean isInRegionList(String region) {
		boolean match = false;
		String[] codes = REGION_CODES;
		int count = codes.length;

		for(int index = 0; index < count; ++index) {
			String code = codes[index];
			if(TextUtils.equals(code, region)) {
				match = true;
				break;
			}
		}

		return match;
	}

	/**
	 * Only ASCII '0' to '9' count, so spaces, dashes or a '+' are dropped from the rebuilt text.
	 */
	private static boolean isDigit(char c) {
		return c >= 48 && c <= 57;
	}
}
