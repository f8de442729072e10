package com.soldaro.virtualcointracking.data;

import com.soldaro.virtualcointracking.application.MainApplication;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Upgrades step by step, with each block raising oldVersion. A version 3 database runs the below-4
 * block, then the version 4 block, then the version 5 block.
 */
public class AppRealmMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        if (oldVersion < 4) {
            // The field checks let this block run on databases that already have some of these
            // columns.
            if (!schema.a("ChartObject").d("lastUpdate")) {
                schema
                        .a("ChartObject")
                        .addField("lastUpdate", Long.class);

                schema
                        .a("ChartObject")
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject obj) {
                                // Existing charts get 0 instead of null in the new column.
                                obj.a("lastUpdate", 0L);
                            }
                        });
            }
            // Both timestamp columns are added together and left without values on existing rows.
            if (!schema.a("ChartObject").d("firstTimestamp")) {
                schema
                        .a("ChartObject")
                        .addField("firstTimestamp", Long.class)
                        .addField("lastTimestamp", Long.class);
            }
            oldVersion = 4;
        }

        // GlobalTicker text columns become numeric ones; cached charts are dropped
        if (oldVersion == 4) {
            schema
                    .a("GlobalTicker")
                    .addField("temp_rank", int.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // Integer.valueOf throws on null or non-numeric text, which aborts the
                            // migration. The double columns below go through parseDoubleOrZero, so
                            // bad text there becomes 0 instead.
                            obj.a("temp_rank", Integer.valueOf(obj.a("rank")).intValue());
                        }
                    })
                    .a("rank")
                    .renameField("temp_rank", "rank");

            schema.a("GlobalTicker").addField("temp_priceUsd", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.a("temp_priceUsd", MainApplication.parseDoubleOrZero(obj.a("priceUsd")));
                }
            }).a("priceUsd").renameField("temp_priceUsd", "priceUsd");

            schema.a("GlobalTicker").addField("temp_priceBtc", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.a("temp_priceBtc", MainApplication.parseDoubleOrZero(obj.a("priceBtc")));
                }
            }).a("priceBtc").renameField("temp_priceBtc", "priceBtc");

            schema.a("GlobalTicker").a("priceEur");
            schema.a("GlobalTicker").a("priceRub");

            schema.a("GlobalTicker").addField("temp__24hVolumeUsd", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.a("temp__24hVolumeUsd", MainApplication.parseDoubleOrZero(obj.a("_24hVolumeUsd")));
                }
            }).a("_24hVolumeUsd").renameField("temp__24hVolumeUsd", "_24hVolumeUsd");

            schema.a("GlobalTicker").addField("temp__24hVolumeBtc", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.a("temp__24hVolumeBtc", MainApplication.parseDoubleOrZero(obj.a("_24hVolumeBtc")));
                }
            }).a("_24hVolumeBtc").renameField("temp__24hVolumeBtc", "_24hVolumeBtc");

            schema.a("GlobalTicker").a("_24hVolumeEur");
            schema.a("GlobalTicker").a("_24hVolumeRub");

            schema.a("GlobalTicker").a("marketCapEur");
            schema.a("GlobalTicker").a("marketCapRub");

            schema.a("GlobalTicker").addField("temp_availableSupply", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.a("temp_availableSupply", MainApplication.parseDoubleOrZero(obj.a("availableSupply")));
                }
            }).a("availableSupply").renameField("temp_availableSupply", "availableSupply");

            schema.a("GlobalTicker").addField("temp_totalSupply", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.a("temp_totalSupply", MainApplication.parseDoubleOrZero(obj.a("totalSupply")));
                }
            }).a("totalSupply").renameField("temp_totalSupply", "totalSupply");

            schema.a("GlobalTicker").addField("temp_lastUpdated", long.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    // Same rule as rank: Long.valueOf throws on text that is not a whole number.
                    obj.a("temp_lastUpdated", Long.valueOf(obj.a("lastUpdated")).longValue());
                }
            }).a("lastUpdated").renameField("temp_lastUpdated", "lastUpdated");

            realm.a("ChartObject");

            // putString2 writes nothing if SharedPrefs has no context yet when the migration runs.
            SharedPrefs.putString2("lastGlobalUpdate", "0");

            oldVersion = 5;
        }

        if (oldVersion == 5) {
            // These checks let this last step run on a schema that already has the column.
            if (!schema.a("ChartObject").d("volumes"))
                schema.a("ChartObject").a("volumes", schema.a("RealmFloat"));
            if (!schema.a("GlobalTicker").d("maxSupply"))
                schema.a("GlobalTicker").addField("maxSupply", double.class);
        }
    }
}
