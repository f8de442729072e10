/*
 * Holds one alert record: a currency code, upper and lower float bounds, three flags and a random
 * string id. It travels between Android components as a Parcelable, and it can be shallow-copied
 * through clone. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: currency, high, low, enabled, uuid, isNew, oneTime.
 */
package com.soldaro.virtualcointracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class AlertItem implements Parcelable, Cloneable {

    /**
     * Defaults are currency "USD", both bounds zero, disabled, not new, and one-time on.
     */
    private String currency = "USD";
    private float high = 0, low = 0;
    private boolean enabled = false, isNew = false, oneTime = true;

    private String uuid;


    public AlertItem() {
        // Each no-arg instance gets a fresh random UUID string, while clone and parcel copies
        // carry over the source's uuid.
        uuid = UUID.randomUUID().toString();
        this.enabled = false;
        this.currency = "USD";
        this.low = 0f;
        this.high = 0f;
    }

    protected AlertItem(Parcel in) {
        // The read order must match writeToParcel step for step; a boolean is one byte, and any
        // non-zero byte reads as true.
        currency = in.readString();
        high = in.readFloat();
        low = in.readFloat();
        enabled = in.readByte() != 0;
        uuid = in.readString();
        isNew = in.readByte() != 0;
        oneTime = in.readByte() != 0;

    }

    /**
     * Zero means unset, so this is true if either bound is not 0; for example high 0 and low 0
     * gives false, and high 5000 and low 0 gives true. Float.compare treats -0.0 as different from
     * 0.0, so a low of -0.0 counts as set.
     */
    public boolean anyValueSet() {
        return Float.compare(high, 0F) != 0 || Float.compare(low, 0F) != 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field by field, so the copy has the same uuid as the original.
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCurrency() {
        return currency;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public boolean getOneTime() {
        return oneTime;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static final Parcelable.Creator<AlertItem> CREATOR = new Parcelable.Creator<AlertItem>() {
        @Override
        public AlertItem createFromParcel(Parcel in) {
            return new AlertItem(in);
        }

        @Override
        public AlertItem[] newArray(int size) {
            return new AlertItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout; a new field has to go at the same position here
        // and in AlertItem(Parcel).
        dest.writeString(currency);
        dest.writeFloat(high);
        dest.writeFloat(low);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(uuid);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (oneTime ? 1 : 0));

    }

}
