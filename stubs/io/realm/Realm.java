/*
 * Stand-in for Realm: every instance works on the store of the current default configuration,
 * kept in a file under the app's files folder and rewritten at the end of each transaction.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Realm {
    static Context applicationContext;
    static RealmConfiguration defaultConfiguration;

    private Realm() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        RealmStore.reset();
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null)
            throw new IllegalStateException("Call Realm.init(Context) and set a default configuration first");
        RealmStore.get();
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(type);
    }

    public void executeTransaction(Transaction transaction) {
        RealmStore store = RealmStore.get();
        synchronized (store) {
            store.inTransaction = true;
            try {
                transaction.execute(this);
            } finally {
                store.inTransaction = false;
            }
            store.write();
        }
    }

    /**
     * Runs the transaction at once on the calling thread, so its writes are visible when this
     * returns.
     */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return RealmStore.get().upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects)
            stored.add(copyToRealmOrUpdate(object));
        return stored;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects)
            copies.add(RealmStore.copy(object));
        return copies;
    }

    /**
     * The store stays open for the other instances.
     */
    public void close() {
    }
}
