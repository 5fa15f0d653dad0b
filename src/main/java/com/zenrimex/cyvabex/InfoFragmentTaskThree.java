/*
 * A Runnable that passes the InfoFragment captured by create to InfoFragment.access$2900 when run,
 * so the call can be posted to run later.
 */
package com.zenrimex.cyvabex;

final class InfoFragmentTaskThree implements Runnable {
    
    private final InfoFragment fragment;

    private InfoFragmentTaskThree(InfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(InfoFragment fragment) {
        return new InfoFragmentTaskThree(fragment);
    }

    @Override
    public final void run() {
        InfoFragment.access$2900(fragment);
    }
}
