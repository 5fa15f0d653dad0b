package com.zenrimex.cyvabex.view.spantextview;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public final class CharacterSetTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    ArrayList<Character> separators;

    /**
     * Tokenizer that allows spaces between tokens, but only separates when a separator character is found.
     */
    CharacterSetTokenizer(char[] separators) {
        // Order matters: terminateToken appends the first entry, or the second when the first is a
        // space.
        this.separators = new ArrayList<Character>(separators.length);
        for (int i = 0; i < separators.length; i++) {
            this.separators.add(separators[i]);
        }
    }

    @Override
    public final int findTokenStart(CharSequence text, int cursor) {
        // Returns the index after the nearest separator before cursor, past any spaces but never
        // beyond cursor. With separator ',', "a, bc" and cursor 5 give 3.
        int i = cursor;

        // search backward from the cursor until a separator is found
        while (i > 0 && !separators.contains(text.charAt(i - 1))) {
            i--;
        }
        // if a space precedes the search position, advance over the spaces
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    @Override
    public final int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        // search forward from the cursor until a separator is found
        while (i < len) {
            if (separators.contains(text.charAt(i))) {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    @Override
    public final CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        // skip all spaces after the text
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }
        // Trailing spaces are ignored, so "bob, " already counts as terminated.
        if (i > 0 && separators.contains(text.charAt(i - 1))) {
            return text;
        } else {
            // append a separator and a space
            Character firstSeparator;
            // Needs at least one separator; get(0) throws on an empty list.
            if (separators.size() > 1
                    && separators.get(0) == ' ') {
                firstSeparator = separators.get(1);
            } else {
                firstSeparator = separators.get(0);
            }
            String terminateText = new StringBuilder().append(firstSeparator).append(" ").toString();
            if (text instanceof Spanned) {
                // Spans from the input are copied so they survive the appended separator.
                SpannableString sp = new SpannableString(text + terminateText);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else {
                return text + terminateText;
            }
        }
    }
}
