package com.zenrimex.cyvabex.view.spantextview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * The app's token field: the library's TokenCompleteTextView over any object, split at ',' and
 * ';'. Tokens come only from addObject; typed text is a search query and never becomes a token.
 */
public abstract class TokenCompleteTextView extends com.tokenautocomplete.TokenCompleteTextView<Object> {

    private CharacterSetTokenizer tokenizer;

    public TokenCompleteTextView(Context context) {
        super(context);
        useTokenizer();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        useTokenizer();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        useTokenizer();
    }

    private void useTokenizer() {
        tokenizer = new CharacterSetTokenizer(new char[]{',', ';'});
        setTokenizer(tokenizer);
    }

    @Override
    protected Object defaultObject(String completionText) {
        return null;
    }

    /**
     * Removes the text typed after the last token.
     */
    public void resetInput() {
        Editable text = getText();
        if (text == null) {
            return;
        }
        int end = text.length();
        int start = tokenizer.findTokenStart(text, end);
        if (start < end) {
            text.delete(start, end);
        }
    }
}
