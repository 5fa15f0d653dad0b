/*
 * Wraps opening the QR screen from the held MainActivity as a Runnable, always passing 0 to its
 * launch method.
 */
package com.zenrimex.cyvabex;

final class OpenMyQrRunnable implements Runnable {
    final MainActivity activity;

    OpenMyQrRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MyQRActivity.launch(activity, 0);
    }
}
