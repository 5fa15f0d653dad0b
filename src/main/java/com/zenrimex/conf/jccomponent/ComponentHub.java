/*
 * Holds the conference client and a shared ListenerDispatcher in one process-wide instance, built
 * when SingletonHolder first loads; both fields are public and mutable.
 */
package com.zenrimex.conf.jccomponent;

import com.zenrimex.conf.ConferenceClient;

public final class ComponentHub {
    public ConferenceClient confManager;
    public ListenerDispatcher listeners = new ListenerDispatcher();

    private ComponentHub() {

    }

    public static final class SingletonHolder {
        private static final ComponentHub instance = new ComponentHub();

        public static ComponentHub getInstance() {
            return instance;
        }
    }
}
