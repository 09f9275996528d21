// In-memory stand-in for Realm, which can't run on the JVM: the base class of the app's models; a
// managed model is the very object kept in the in-memory store.
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
