/*
 * Stand-in for Realm's query builder: equality conditions on fields, read by reflection from the
 * stored objects.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> type;
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Class<E> type) {
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        conditions.add(new String[]{field, value});
        return this;
    }

    /**
     * The results are a list taken when the query runs, not Realm's live, self-updating results.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(RealmStore.get().find(type, conditions));
    }

    public E findFirst() {
        List<E> found = RealmStore.get().find(type, conditions);
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return RealmStore.get().find(type, conditions).size();
    }
}
