/*
 * Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data): one x/y point of a data
 * set, with an optional object the app hangs on it.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float mX;
    private final float mY;
    private Object mData;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }
}
