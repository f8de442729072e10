package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * RealmFloat: exactly the accessors the model overrides.
 */
public interface av {
    float b();
    void b(float value);
}
