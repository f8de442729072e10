/*
 * Wraps one float in a Realm object so ChartObject can store float series as
 * RealmList<RealmFloat>.
 */
package com.soldaro.virtualcointracking.data;

import io.realm.RealmObject;
import io.realm.RealmFloatRealmProxyInterface;

public class RealmFloat extends RealmObject implements RealmFloatRealmProxyInterface {
    private float value;

    public RealmFloat() {
    }

    /**
     * Sets the value through the realm accessor rather than the field.
     */
    public RealmFloat(float value) {
        setValue(value);
    }

    public float getValue() {
        return realmGet$value();
    }

    public void setValue(float value) {
        realmSet$value(value);
    }

    @Override
    public float realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(float value) {
        this.value = value;
    }
}
