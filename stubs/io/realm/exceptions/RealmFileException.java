// Stand-in for Realm (io.realm.exceptions.RealmFileException): a Realm file could not be
// written.
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String message) {
        super(message);
    }
}
