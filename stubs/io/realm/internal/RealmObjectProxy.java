/*
 * Stand-in for Realm's proxy interface of managed objects. The stand-in makes no proxy classes,
 * so nothing implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
