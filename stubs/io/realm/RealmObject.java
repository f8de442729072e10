/*
 * Stand-in for Realm's base class of stored models. Objects that queries return are the stored
 * instances themselves.
 */
package io.realm;

public abstract class RealmObject {
    public void deleteFromRealm() {
        RealmStore.get().delete(this);
    }
}
