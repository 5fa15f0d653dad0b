// Stand-in for Realm: the proxy interface that Realm generates for FriendTag, under the short
// name FriendTag implements, with the accessors FriendTag overrides.
package io.realm;

public interface be {
    String a();

    long b();

    boolean c();

    void a(long timestamp);

    void a(boolean flagged);
}
