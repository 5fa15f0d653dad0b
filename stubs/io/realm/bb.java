// Stand-in for Realm: the proxy interface that Realm generates for RecommendContact, under the short
// name RecommendContact implements, with the accessors RecommendContact overrides.
package io.realm;

import com.zenrimex.cyvabex.friend.ServerFriend;

public interface bb {
    int I_();

    void a(int friend);

    void a(long createDate);

    void a(ServerFriend serverFriend);

    void a(String uri);

    void a(boolean aNew);

    void b(int mutualNumber);

    void b(boolean deleted);

    void c(int type);

    void c(String name);

    void d(String avatarSmall);

    void e(String senderName);

    void f(String source);

    String h();

    String i();

    String j();

    String k();

    long l();

    boolean m();

    int n();

    String o();

    String p();

    ServerFriend q();

    int r();

    boolean s();
}
