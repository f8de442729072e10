package com.soldaro.virtualcointracking.data;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.g;

/**
 * Chart rows default to 0 for lastUpdate and both timestamps. Public getters and setters go
 * through the single-letter overrides below instead of the fields.
 */
public class ChartObject extends RealmObject implements g {
    private String id;
    private Long firstTimestamp;
    private Long lastTimestamp;
    private RealmList<RealmFloat> timeSeries;

    private Long lastUpdate;

    private RealmList<RealmFloat> volumes;

    public ChartObject() {
        setLastUpdate(Long.valueOf(0));
        setFirstTimestamp(Long.valueOf(0));
        setLastTimestamp(Long.valueOf(0));
    }

    public RealmList<RealmFloat> getVolumes() {
        return (RealmList<RealmFloat>) f();
    }

    /**
     * Takes a primitive and boxes it, so these setters never store null.
     */
    public void setLastUpdate(long lastUpdate) {
        a(lastUpdate);
    }

    public void setVolumes(RealmList<RealmFloat> volumes) {
        b(volumes);
    }

    @Override
    public void a(Long realmGet$lastUpdate) {
        this.lastUpdate = realmGet$lastUpdate;
    }

    public void setCoinId(String coinId) {
        b(coinId);
    }

    public long getLastUpdate() {
        return e();
    }

    public void setFirstTimestamp(long firstTimestamp) {
        b(firstTimestamp);
    }

    @Override
    public void b(RealmList realmSet$volumes) {
        this.volumes = realmSet$volumes;
    }

    @Override
    public void b(Long realmGet$firstTimestamp) {
        this.firstTimestamp = realmGet$firstTimestamp;
    }

    @Override
    public void b(String realmGet$coinId) {
        this.id = realmGet$coinId;
    }

    public long getFirstTimestamp() {
        return i();
    }

    public void setLastTimestamp(long lastTimestamp) {
        c(lastTimestamp);
    }

    @Override
    public void c(RealmList realmSet$timeSeries) {
        this.timeSeries = realmSet$timeSeries;
    }

    @Override
    public void c(Long realmGet$lastTimestamp) {
        this.lastTimestamp = realmGet$lastTimestamp;
    }

    /**
     * A null lastTimestamp reads as 0. The migration adds this column to existing rows without
     * filling it.
     */
    public long getLastTimestamp() {
        return j() == null ? 0 : j();
    }

    @Override
    public Long e() {
        return lastUpdate;
    }

    @Override
    public RealmList f() {
        return volumes;
    }

    @Override
    public RealmList g() {
        return timeSeries;
    }

    @Override
    public String h() {
        return id;
    }

    @Override
    public Long i() {
        return firstTimestamp;
    }

    @Override
    public Long j() {
        return lastTimestamp;
    }
}
