// Stand-in for Realm: the proxy interface that Realm generates for GroupEntity, under the short
// name GroupEntity implements, with the accessors GroupEntity overrides.
package io.realm;

public interface bk {
    void a(int relationType);

    void b(long version);

    void b(String name);

    String c();

    void c(long lastUpdated);

    void c(String sortKey);

    String d();

    String e();

    int f();

    RealmList g();

    long h();

    long i();
}
