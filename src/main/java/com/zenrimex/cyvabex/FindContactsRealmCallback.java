/*
 * Realm change listener that ignores the changed object and calls onContactsLoaded on its
 * FindContactsActivity.
 */
package com.zenrimex.cyvabex;

import io.realm.RealmChangeListener;

final class FindContactsRealmCallback implements RealmChangeListener {
    private final FindContactsActivity activity;

    FindContactsRealmCallback(FindContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChange(Object object) {
        activity.onContactsLoaded();
    }
}
