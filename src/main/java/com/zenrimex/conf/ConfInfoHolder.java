/*
 * Singleton that creates one ConfInfo on the first getInfo() call and returns that same object
 * afterwards; info stays null until then.
 */
package com.zenrimex.conf;

import com.zenrimex.conf.model.ConfInfo;

/**
 * Holds the lazily created conference info object.
 */
final class ConfInfoHolder {
    ConfInfo info;

    final ConfInfo getInfo() {
        if (info == null) {
            info = new ConfInfo();
        }
        return info;
    }

    private ConfInfoHolder() {}

    static final class InstanceHolder {
        static final ConfInfoHolder instance = new ConfInfoHolder();
    }
}
