/*
 * On every Realm change notification, refreshes the IM badge of the MainActivity passed at
 * construction.
 */
package com.zenrimex.cyvabex;

final class MainRealmChangeListener2 implements io.realm.RealmChangeListener {
    
    private final MainActivity activity;

    MainRealmChangeListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChange(Object object) {
        activity.refreshIMBadge();
    }
}
