/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * ChartObject: exactly the accessors the model overrides.
 */
package io.realm;

import com.soldaro.virtualcointracking.data.RealmFloat;

public interface ChartObjectRealmProxyInterface {
    void realmSet$lastUpdate(Long lastUpdate);
    void realmSet$volumes(RealmList<RealmFloat> volumes);
    void realmSet$firstTimestamp(Long firstTimestamp);
    void realmSet$id(String id);
    void realmSet$timeSeries(RealmList<RealmFloat> timeSeries);
    void realmSet$lastTimestamp(Long lastTimestamp);
    Long realmGet$lastUpdate();
    RealmList<RealmFloat> realmGet$volumes();
    RealmList<RealmFloat> realmGet$timeSeries();
    String realmGet$id();
    Long realmGet$firstTimestamp();
    Long realmGet$lastTimestamp();
}
