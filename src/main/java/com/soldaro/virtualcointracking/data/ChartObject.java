/*
 * Realm model of one coin's chart: two series kept as lists of RealmFloat, plus first and last
 * timestamps and a last-update time. The realm accessors implement the generated proxy interface
 * and here only read and write the fields; the public getters unbox the Long values into long.
 */
package com.soldaro.virtualcointracking.data;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ChartObjectRealmProxyInterface;

/**
 * Chart rows default to 0 for lastUpdate and both timestamps. Public getters and setters go
 * through the Realm accessor overrides below instead of the fields.
 */
public class ChartObject extends RealmObject implements ChartObjectRealmProxyInterface {
    private String id;
    private Long firstTimestamp;
    private Long lastTimestamp;
    private RealmList<RealmFloat> timeSeries;

    /**
     * Boxed Long to match the nullable column AppRealmMigration adds.
     */
    private Long lastUpdate;

    private RealmList<RealmFloat> volumes;

    /**
     * Setting 0 through the setters keeps getLastUpdate and getFirstTimestamp from unboxing null
     * on a new object.
     */
    public ChartObject() {
        setLastUpdate(0);
        setFirstTimestamp(0);
        setLastTimestamp(0);
    }

    public RealmList<RealmFloat> getVolumes() {
        return realmGet$volumes();
    }

    public void setLastUpdate(long lastUpdate) {
        realmSet$lastUpdate(lastUpdate);
    }

    public void setVolumes(RealmList<RealmFloat> volumes) {
        realmSet$volumes(volumes);
    }

    @Override
    public void realmSet$lastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Stores the coin id in the id field; no other public method sets it.
     */
    public void setCoinId(String coinId) {
        realmSet$id(coinId);
    }

    /**
     * Unboxing throws NullPointerException if the stored value is null.
     */
    public long getLastUpdate() {
        return realmGet$lastUpdate();
    }

    public void setFirstTimestamp(long firstTimestamp) {
        realmSet$firstTimestamp(firstTimestamp);
    }

    @Override
    public void realmSet$volumes(RealmList<RealmFloat> volumes) {
        this.volumes = volumes;
    }

    @Override
    public void realmSet$firstTimestamp(Long firstTimestamp) {
        this.firstTimestamp = firstTimestamp;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    /**
     * Unlike getLastTimestamp, this unboxes without a null check.
     */
    public long getFirstTimestamp() {
        return realmGet$firstTimestamp();
    }

    public void setLastTimestamp(long lastTimestamp) {
        realmSet$lastTimestamp(lastTimestamp);
    }

    @Override
    public void realmSet$timeSeries(RealmList<RealmFloat> timeSeries) {
        this.timeSeries = timeSeries;
    }

    @Override
    public void realmSet$lastTimestamp(Long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * Reads null as 0, which covers rows given this column by the migration without a value.
     */
    public long getLastTimestamp() {
        return realmGet$lastTimestamp() == null ? 0 : realmGet$lastTimestamp();
    }

    @Override
    public Long realmGet$lastUpdate() {
        return lastUpdate;
    }

    @Override
    public RealmList<RealmFloat> realmGet$volumes() {
        return volumes;
    }

    @Override
    public RealmList<RealmFloat> realmGet$timeSeries() {
        return timeSeries;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Long realmGet$firstTimestamp() {
        return firstTimestamp;
    }

    @Override
    public Long realmGet$lastTimestamp() {
        return lastTimestamp;
    }
}
