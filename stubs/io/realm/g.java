/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * ChartObject: exactly the accessors the model overrides.
 */
package io.realm;

public interface g {
    void a(Long lastUpdate);
    void b(RealmList volumes);
    void b(Long firstTimestamp);
    void b(String id);
    void c(RealmList timeSeries);
    void c(Long lastTimestamp);
    Long e();
    RealmList f();
    RealmList g();
    String h();
    Long i();
    Long j();
}
