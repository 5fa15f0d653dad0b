// Stand-in for Realm (io.realm.internal.RealmObjectProxy): the interface of Realm's generated
// proxy classes. The stand-in stores the models themselves, so no object implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
