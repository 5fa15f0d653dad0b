/*
 * A Runnable that passes the InfoFragment captured by create to InfoFragment.access$2800 when run,
 * so the call can be queued for later.
 */
package com.zenrimex.cyvabex;

final class InfoFragmentTaskTwo implements Runnable {
    
    private final InfoFragment fragment;

    private InfoFragmentTaskTwo(InfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(InfoFragment fragment) {
        return new InfoFragmentTaskTwo(fragment);
    }

    @Override
    public final void run() {
        InfoFragment.access$2800(fragment);
    }
}
