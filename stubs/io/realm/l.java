// Stand-in for Realm: the proxy interface that Realm generates for Conversation, under the short
// name Conversation implements, with the accessors Conversation overrides.
package io.realm;

import com.zenrimex.cyvabex.friend.ServerFriend;

public interface l {
    void a(String uri);

    String c();

    void b(String uid);

    String d();

    void c(String name);

    String e();

    void a(int unreadCount);

    int f();

    void d(String callId);

    String g();

    void a(long timestamp);

    long h();

    void a(boolean incoming);

    boolean i();

    void b(int state);

    int j();

    void c(int type);

    int k();

    void b(boolean read);

    boolean l();

    void b(long startTime);

    long m();

    void c(long endTime);

    long n();

    void d(int reason);

    int o();

    void e(String content);

    String p();

    void a(ServerFriend serverFriend);

    ServerFriend q();

    void f(String draft);

    String r();

    void g(String senderName);

    String s();
}
