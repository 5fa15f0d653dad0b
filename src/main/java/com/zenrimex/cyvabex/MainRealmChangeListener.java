/*
 * On every Realm change notification, refreshes the friends badge of the MainActivity given at
 * construction.
 */
package com.zenrimex.cyvabex;

final class MainRealmChangeListener implements io.realm.RealmChangeListener {
    
    private final MainActivity activity;

    MainRealmChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChange(Object object) {
        activity.refreshFriendsBadge();
    }
}
