/*
 * Implements RealmChangeListener, storing the MainActivity passed to its constructor in a final
 * field.
 */
package com.zenrimex.cyvabex;

final class MainRealmChangeListener4 implements io.realm.RealmChangeListener {
    
    private final MainActivity activity;

    MainRealmChangeListener4(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChange(Object object) {
        // No action on change.
    }
}
