/*
 * Looks up a boot manager by name: it builds one of each of the six known managers for the given
 * context and returns the one whose getName matches.
 */
package com.zenrimex.cyvabex.conversation.boot;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

public final class BootManagerFactory {

    public static BootManager findByName(Context context, String name) {
        final Iterator<?> iterator = com.d.a.a.a.a(new BootManager[]{
                new StrangerReminderBootManager(context),
                new HuaweiBootManager(context),
                new XiaomiBootManager(context),
                new SamsungV6BootManager(context),
                new SamsungV7BootManager(context),
                new SamsungV8BootManager(context)
        }).iterator();
        while (iterator.hasNext()) {
            final BootManager manager = (BootManager) iterator.next();
            // TextUtils.equals treats two nulls as equal, but every getName here returns a
            // literal, so a null or unknown name makes the method return null.
            if (TextUtils.equals(manager.getName(), name)) {
                return manager;
            }
        }
        return null;
    }
}
