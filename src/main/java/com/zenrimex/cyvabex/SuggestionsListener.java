package com.zenrimex.cyvabex;

import io.realm.RealmChangeListener;

/**
 * Any change of the suggested contacts splits them again into the add and invite lists.
 */
final class SuggestionsListener implements RealmChangeListener {
    private final SuggestionsFragment fragment;

    SuggestionsListener(SuggestionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChange(Object results) {
        if (fragment.adapter != null) {
            fragment.adapter.reload();
        }
    }
}
