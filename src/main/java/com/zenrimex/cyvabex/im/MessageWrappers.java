/*
 * Three holders for a single CallLog in a package-private field: MessageRefHolder starts empty and
 * is filled later, while the other two take their message at construction.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.message.CallLog;

public final class MessageWrappers {

    public static final class MessageRefHolder {
        CallLog message;
    }

    public static final class MessageWrapper {
        CallLog message;

        public MessageWrapper(CallLog message) {
            this.message = message;
        }
    }

    public static final class MessageBoxWrapper {
        CallLog message;

        public MessageBoxWrapper(CallLog message) {
            this.message = message;
        }
    }
}
