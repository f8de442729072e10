package io.realm.internal;

/**
 * Stand-in for Realm's proxy interface of managed objects. The stand-in makes no proxy classes,
 * so nothing implements it.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
