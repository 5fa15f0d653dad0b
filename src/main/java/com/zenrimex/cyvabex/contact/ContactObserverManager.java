/*
 * Registers one ContentObserver on the system contacts URI, including its descendants, and starts
 * a contact sync whenever the address book changes. Registration happens only when READ_CONTACTS
 * is granted and no observer is stored yet. After the first successful call, repeated calls do
 * nothing.
 */
package com.zenrimex.cyvabex.contact;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.PermissionHelper;
import com.cyvabex.ui.DebugLog;

import java.lang.ref.WeakReference;

public final class ContactObserverManager {

    private static ContactObserverManager instance = new ContactObserverManager();
    public ContentObserver observer;

    public static ContactObserverManager getInstance() {
        return instance;
    }

    public final void registerObserver() {
        Context context = JApplication.instance;
        if (PermissionHelper.hasPermission(context, "android.permission.READ_CONTACTS")
                && observer == null) {
            // new Handler() binds to the calling thread's Looper, so registerObserver must be
            // called on a thread that has one; change callbacks are delivered there.
            observer = new ContactChangeObserver(this, new Handler());
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                    true,
                    observer);
        }
    }

    private static final class ContactChangeObserver extends ContentObserver {

        /**
         * Held weakly so the observer does not keep the manager reachable; once the manager is
         * gone, changes are ignored.
         */
        private final WeakReference<ContactObserverManager> ownerRef;

        ContactChangeObserver(ContactObserverManager owner, Handler handler) {
            super(handler);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public final void onChange(boolean b, Uri uri) {
            super.onChange(b, uri);
            if (ownerRef.get() != null) {
                DebugLog.info("ContactObserverManager", "start sync contacts");
                // Notifications that arrive while a sync is already running are dropped by
                // startSync's syncing check.
                ContactManager.startSync();
            }
        }

    }

}
