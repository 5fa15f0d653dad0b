// Stand-in for Realm: the proxy interface that Realm generates for RecollectionGroup, under the short
// name RecollectionGroup implements, with the accessors RecollectionGroup overrides.
package io.realm;

import com.zenrimex.cyvabex.data2.RecollectionItem;
import java.util.Date;

public interface ax {
    String a();

    void a(RecollectionItem latestItem);

    void a(String name);

    void a(Date latestDate);

    Date b();

    String c();

    RealmList d();

    RecollectionItem e();
}
