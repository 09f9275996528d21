// In-memory stand-in for Realm, which can't run on the JVM: thrown when a new row would repeat a
// primary key value.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
