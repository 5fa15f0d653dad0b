/*
 * Feeds the token field's text into filterByQuery after every edit, except the single edit that
 * follows a token added or removed in code.
 */
package com.zenrimex.cyvabex;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final ChooseUserFragment fragment;

    SearchTextWatcher(ChooseUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String queryText = s.toString();
        // Every ",, " is removed before filtering, so "ann,, bo" becomes "annbo".
        if (queryText.contains(",, ")) queryText = queryText.replaceAll(",, ", "");

        // The flag is reset after one skipped edit, so the next typed change filters again.
        if (fragment.ignoreTextChange == false) {
            fragment.filterByQuery(queryText);
        } else {
            fragment.ignoreTextChange = false;
        }
    }
}
