// Stand-in for Realm: the proxy interface that Realm generates for ServerFriend, under the short
// name ServerFriend implements, with the accessors ServerFriend overrides.
package io.realm;

public interface bg {
    void b(String name);

    void c(String serverName);

    void d(String nickName);

    void e(String sortKey);

    void f(String phone);

    void g(String cyvabexId);

    void h(String thumbnailUrl);

    void a(int relationType);

    void b(int serverRelationType);

    String j();

    String k();

    String l();

    String m();

    String n();

    String o();

    int p();

    int q();

    String r();

    String s();
}
