// Stand-in for Realm: the proxy interface that Realm generates for UserSyncTime, under the short
// name UserSyncTime implements, with the accessors UserSyncTime overrides.
package io.realm;

public interface bi {
    String a();

    void a(long timestamp);

    long b();
}
