/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * RealmFloat: exactly the accessors the model overrides.
 */
package io.realm;

public interface av {
    float b();
    void b(float value);
}
