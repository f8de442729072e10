package com.soldaro.virtualcointracking.data;

import io.realm.RealmObject;
import io.realm.av;

/**
 * Wraps a single float so lists of numbers can be kept as a RealmList. The empty constructor is
 * for Realm.
 */
public class RealmFloat extends RealmObject implements av {
    private float value;

    public RealmFloat() {
    }

    public RealmFloat(float value) {
        setValue(value);
    }

    public float getValue() {
        return b();
    }

    public void setValue(float value) {
        b(value);
    }

    @Override
    public float b() {
        return value;
    }

    @Override
    public void b(float value) {
        this.value = value;
    }
}
