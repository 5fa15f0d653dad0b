/*
 * On every Realm change notification, refreshes the calls badge of the MainActivity passed to its
 * constructor.
 */
package com.zenrimex.cyvabex;

final class MainRealmChangeListener3 implements io.realm.RealmChangeListener {
    
    private final MainActivity activity;

    MainRealmChangeListener3(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChange(Object object) {
        activity.refreshCallsBadge();
    }
}
