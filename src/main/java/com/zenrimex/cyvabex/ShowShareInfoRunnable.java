/*
 * Holds a ScanQRActivity and a Person, and when run opens InfoActivity for that person from the
 * activity.
 */
package com.zenrimex.cyvabex;

import android.content.Context;

import com.zenrimex.cyvabex.call2.Person;

final class ShowShareInfoRunnable implements Runnable {
    private final ScanQRActivity host;
    private final Person contact;

    @Override
    public void run() {
        ScanQRActivity $this = host;
        Person contact = this.contact;
        // The fixed strings "shared_cyvabex_id" and "ScanQRActivity" are passed along with every
        // launch.
        InfoActivity.start((Context) $this, contact, "shared_cyvabex_id", "ScanQRActivity");
    }

    private ShowShareInfoRunnable(ScanQRActivity host, Person contact) {
        this.host = host;
        this.contact = contact;
    }

    public static Runnable create(ScanQRActivity host, Person contact) {
        return new ShowShareInfoRunnable(host, contact);
    }
}
