/*
 * Stand-in for Realm's query results: the stored objects that matched when the query ran.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public boolean deleteAllFromRealm() {
        RealmStore store = RealmStore.get();
        for (E item : items)
            store.delete(item);
        items.clear();
        return true;
    }
}
