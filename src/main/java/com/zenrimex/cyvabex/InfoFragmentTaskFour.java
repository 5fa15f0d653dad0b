/*
 * A Runnable that passes the InfoFragment captured by create to InfoFragment.access$2700 when run,
 * so the call can be posted for later.
 */
package com.zenrimex.cyvabex;

final class InfoFragmentTaskFour implements Runnable {
    
    private final InfoFragment fragment;

    private InfoFragmentTaskFour(InfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(InfoFragment fragment) {
        return new InfoFragmentTaskFour(fragment);
    }

    @Override
    public final void run() {
        InfoFragment.access$2700(fragment);
    }
}
