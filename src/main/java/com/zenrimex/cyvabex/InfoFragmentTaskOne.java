/*
 * A Runnable that passes the InfoFragment captured by create to InfoFragment.access$2600 when run,
 * so the call can be deferred.
 */
package com.zenrimex.cyvabex;

final class InfoFragmentTaskOne implements Runnable {
    
    private final InfoFragment fragment;

    private InfoFragmentTaskOne(InfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(InfoFragment fragment) {
        return new InfoFragmentTaskOne(fragment);
    }

    @Override
    public final void run() {
        InfoFragment.access$2600(fragment);
    }
}
