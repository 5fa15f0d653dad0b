package com.zenrimex.cyvabex;

import io.realm.ak;

/**
 * The callback value is ignored; the activity is only told its contacts have loaded.
 */
final class FindContactsRealmCallback implements ak {
    private final FindContactsActivity activity;

    FindContactsRealmCallback(FindContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Object object) {
        activity.onContactsLoaded();
    }
}
