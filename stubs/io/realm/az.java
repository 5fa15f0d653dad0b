// Stand-in for Realm: the proxy interface that Realm generates for RecollectionItem, under the short
// name RecollectionItem implements, with the accessors RecollectionItem overrides.
package io.realm;

import java.util.Date;

public interface az {
    Date a();

    void a(String uri);

    void a(Date date);

    String b();

    void b(String type);

    String c();

    void c(String fileKey);

    String d();
}
