/*
 * Runnable that calls stopRefreshing on its fragment when run. Instances come only from create,
 * since the constructor is private.
 */
package com.zenrimex.cyvabex;

final class FriendsFragmentRefreshRunnable implements Runnable {
    private final FriendsFragment fragment;

    private FriendsFragmentRefreshRunnable(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FriendsFragment fragment) {
        return new FriendsFragmentRefreshRunnable(fragment);
    }

    @Override
    public final void run() {
        fragment.stopRefreshing();
    }
}
