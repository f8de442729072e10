/*
 * Stand-in for Realm's migration hook: run over the stored data when a store written at an older
 * schema version is opened.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
