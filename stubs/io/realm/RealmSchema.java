/*
 * Stand-in for Realm's schema of a store opened for migration.
 */
package io.realm;

public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        return store.fields.containsKey(className) ? new RealmObjectSchema(store, className) : null;
    }
}
