/*
 * Switches an EditText between showing its text (true) and masking it as a password (false) by
 * swapping the transformation method.
 */
package com.zenrimex.cyvabex.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public final class PasswordToggle {
    public static void setPasswordVisible(EditText editText, boolean toggle) {
        editText.setTransformationMethod(toggle
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }
}
