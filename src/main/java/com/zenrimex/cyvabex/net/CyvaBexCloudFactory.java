/*
 * Lazily builds the cloud API client on the first request and returns that same instance to every
 * later caller.
 */
package com.zenrimex.cyvabex.net;

public class CyvaBexCloudFactory {

    private static final Object monitor = new Object();
    private static CyvaBexCloudApis sApiSingleton = null;

    public static CyvaBexCloudApis getApiSingleton() {
        // The lock makes concurrent first calls build only one client.
        synchronized (monitor) {
            if (sApiSingleton == null) {
                sApiSingleton = new CyvaBexCloudRetrofit().getCyvaBexCloudApis();
            }
            return sApiSingleton;
        }
    }

}
