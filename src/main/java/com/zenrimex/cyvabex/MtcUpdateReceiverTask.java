/*
 * A Runnable that carries a context and an account, so that MtcUpdateReceiver.handleUpdate can run
 * with them later, for example when posted to a handler or another thread.
 */
package com.zenrimex.cyvabex;

import android.content.Context;

final class MtcUpdateReceiverTask implements Runnable {
    
    private final MtcUpdateReceiver receiver;

    private final Context context;

    private final String account;

    private MtcUpdateReceiverTask(MtcUpdateReceiver receiver, Context context, String account) {
        this.receiver = receiver;
        this.context = context;
        this.account = account;
    }

    public static Runnable create(MtcUpdateReceiver receiver, Context context, String account) {
        return new MtcUpdateReceiverTask(receiver, context, account);
    }

    @Override
    public final void run() {
        // handleUpdate is static and receives only the context and account captured at creation.
        MtcUpdateReceiver.handleUpdate(context, account);
    }
}
