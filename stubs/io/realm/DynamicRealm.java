/*
 * Stand-in for Realm's dynamic view of a store, as a migration sees it: rows of field values by
 * class name.
 */
package io.realm;

import java.util.List;
import java.util.Map;

public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public void delete(String className) {
        List<Map<String, Object>> rows = store.rows.get(className);
        if (rows != null)
            rows.clear();
    }
}
