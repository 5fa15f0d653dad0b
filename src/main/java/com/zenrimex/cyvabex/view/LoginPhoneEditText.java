/*
 * Edit text that intercepts paste. When the clipboard text is a phone number with a recognised
 * dial code, it splits off the code, posts the code and the rest as a PairHolder on the default
 * EventBus, and inserts nothing into the field. Any other paste or menu action goes to the normal
 * handling.
 */
package com.zenrimex.cyvabex.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.data.PairHolder;
import com.cyvabex.ui.ActionBarUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginPhoneEditText extends AppCompatEditText {

    public LoginPhoneEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null || !clipboard.hasPrimaryClip()) {
                return super.onTextContextMenuItem(id);
            }
            // Only the first item of the primary clip is considered.
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            // clips holding only a URI or intent have no text
            if (item.getText() == null) {
                return super.onTextContextMenuItem(id);
            }
            String clipString = item.getText().toString();
            if (ActionBarUtils.isPhoneNumber(clipString)) {
                String dialCode = CountryCodeUtil.getDialCodeForNumber(clipString);
                if (!TextUtils.isEmpty(dialCode)) {
                    // Drops as many leading characters as the dial code has. Returning true marks
                    // the paste as handled, so the field's text stays unchanged.
                    String phoneString = clipString.substring(dialCode.length());
                    EventBus.getDefault().post(new PairHolder(dialCode, phoneString));
                    return true;
                }
            }
        }

        return super.onTextContextMenuItem(id);
    }
}
