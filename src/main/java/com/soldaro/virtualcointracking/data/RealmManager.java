/*
 * Lazily creates one shared holder of a Realm opened with the default configuration, which
 * initRealm sets to schema version 6 with AppRealmMigration. If Realm is not initialized yet, the
 * constructor catches IllegalStateException, configures Realm with the app context and retries.
 * Realm instances belong to the thread that opened them, so getRealm suits that thread only, while
 * getDefaultRealm opens another for the caller.
 */
package com.soldaro.virtualcointracking.data;

import android.content.Context;

import com.soldaro.virtualcointracking.application.MainApplication;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmManager {
    private static RealmManager instance;
    private Realm realm;

    private RealmManager() {
        try {
            realm = Realm.getDefaultInstance();
        } catch (IllegalStateException e) {
            initRealm(MainApplication.getAppContext());
            realm = Realm.getDefaultInstance();
        }
    }

    /**
     * Opening a file stored at a lower version runs AppRealmMigration.
     */
    private static int schemaVersion = 6;

    public static RealmManager getInstance() {
        if (instance == null)
            instance = new RealmManager();
        return instance;
    }

    public static void initRealm(Context context) {
        Realm.init(context);
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
                .schemaVersion(schemaVersion).migration(new AppRealmMigration());
        RealmConfiguration config = builder.build();
        Realm.setDefaultConfiguration(config);
    }

    public static Realm getDefaultRealm() {
        return Realm.getDefaultInstance();
    }

    public Realm getRealm() {
        return realm;
    }
}
