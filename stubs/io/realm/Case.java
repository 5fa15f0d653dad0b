// Stand-in for Realm (io.realm.Case): whether string conditions tell upper and lower case apart.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
