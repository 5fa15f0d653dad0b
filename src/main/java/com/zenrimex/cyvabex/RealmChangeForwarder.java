/*
 * Realm change listener that calls refreshContacts on the ChooseUserFragment it was built with for
 * every change notification, ignoring the changed element.
 */
package com.zenrimex.cyvabex;

import io.realm.RealmChangeListener;

final class RealmChangeForwarder implements RealmChangeListener {
    @Override
    public final void onChange(Object element) {
        this.outer.refreshContacts();
    }

    private final ChooseUserFragment outer;
    RealmChangeForwarder(ChooseUserFragment fragment) {
        this.outer = fragment;
    }
}
