/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * RealmFloat: exactly the accessors the model overrides.
 */
package io.realm;

public interface RealmFloatRealmProxyInterface {
    float realmGet$value();
    void realmSet$value(float value);
}
