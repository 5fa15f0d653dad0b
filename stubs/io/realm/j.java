// Stand-in for Realm: the proxy interface that Realm generates for Contact, under the short
// name Contact implements, with the accessors Contact overrides.
package io.realm;

import com.zenrimex.cyvabex.friend.ServerFriend;

public interface j {
    void a(int type);

    void a(long androidContactId);

    void a(ServerFriend serverFriend);

    void a(boolean isUploaded);

    void b(int valueLength);

    void b(String name);

    void c(int nameLength);

    void c(String nameSortKey);

    void d(String uid);

    String g();

    long h();

    int i();

    String j();

    int k();

    int l();

    String m();

    String n();

    ServerFriend o();

    boolean p();
}
