/*
 * Relays Realm change notifications to the list fragment, which redraws its adapter and then
 * re-checks the empty view against the new results.
 */
package com.zenrimex.cyvabex;

import io.realm.RealmChangeListener;

final class RecollectionChangeListener implements RealmChangeListener {

    private final RecollectionListFragment fragment;

    RecollectionChangeListener(RecollectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChange(Object element) {
        fragment.adapter.notifyDataSetChanged();

        fragment.updateEmptyView();
    }
}
