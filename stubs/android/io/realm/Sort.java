// In-memory stand-in for Realm, which can't run on the JVM: the sort order of a query.
package io.realm;

public enum Sort {
    DESCENDING
}
