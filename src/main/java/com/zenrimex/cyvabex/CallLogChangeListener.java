package com.zenrimex.cyvabex;

import io.realm.RealmChangeListener;

/**
 * Any change of the stored logs reloads the fragment's recent conversations.
 */
final class CallLogChangeListener implements RealmChangeListener {
    private final ChooseUserFragment fragment;

    CallLogChangeListener(ChooseUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChange(Object results) {
        fragment.refreshRecents();
    }
}
