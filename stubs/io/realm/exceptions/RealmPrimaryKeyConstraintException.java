// Stand-in for Realm (io.realm.exceptions.RealmPrimaryKeyConstraintException): a second object
// with a primary key value already stored.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
