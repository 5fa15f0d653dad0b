// Stand-in for Realm: the proxy interface that Realm generates for CacheEntry, under the short
// name CacheEntry implements, with the accessors CacheEntry overrides.
package io.realm;

public interface o {
    String a();

    void a(int count);

    void a(long size);

    int b();

    long c();
}
