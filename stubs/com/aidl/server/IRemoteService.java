// Stand-in for the AIDL interface com.aidl.server.IRemoteService of a companion app's service,
// which is not in the tree: the binder glue that the binding code calls.
package com.aidl.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemoteService extends IInterface {

    abstract class Stub extends Binder implements IRemoteService {
        private static final String DESCRIPTOR = "com.aidl.server.IRemoteService";

        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteService) {
                return (IRemoteService) local;
            }
            return new Proxy(obj);
        }

        private static final class Proxy implements IRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
