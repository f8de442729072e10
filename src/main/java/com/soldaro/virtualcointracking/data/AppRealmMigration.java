/*
 * Upgrades an existing Realm file step by step from its stored schema version. Each block handles
 * one starting version and then sets oldVersion to the next, so a file at version 2 passes through
 * all three blocks in one call. The step to 4 adds chart bookkeeping columns, the step from 4
 * turns CoinQuote text columns into numbers, and the step from 5 adds chart volumes and maxSupply.
 * Blocks check hasField where they can, so a file that already has a column keeps it as it is.
 */
package com.soldaro.virtualcointracking.data;

import com.soldaro.virtualcointracking.application.MainApplication;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class AppRealmMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        if (oldVersion < 4) {
            if (!schema.get("ChartObject").hasField("lastUpdate")) {
                schema
                        .get("ChartObject")
                        .addField("lastUpdate", Long.class);

                // addField with the boxed Long makes a nullable column, so existing rows would
                // hold null; setting 0 keeps ChartObject.getLastUpdate from unboxing null.
                schema
                        .get("ChartObject")
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject obj) {
                                obj.set("lastUpdate", 0L);
                            }
                        });
            }
            // Only firstTimestamp is checked, so the two columns are assumed to be added together.
            // Existing rows get null in both, which ChartObject.getLastTimestamp reads as 0.
            if (!schema.get("ChartObject").hasField("firstTimestamp")) {
                schema
                        .get("ChartObject")
                        .addField("firstTimestamp", Long.class)
                        .addField("lastTimestamp", Long.class);
            }
            // Moving to 4 lets the next block run in this same call.
            oldVersion = 4;
        }

        // CoinQuote text columns become numeric ones; cached charts are dropped
        if (oldVersion == 4) {
            // Every converted column uses the same four steps: add a temp column, fill it per row
            // from the old text, remove the text column, and rename the temp column to the old
            // name, which the model class still uses.
            schema
                    .get("CoinQuote")
                    .addField("temp_rank", int.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // Integer.parseInt throws on null or non-numeric text, which aborts the
                            // migration. The double columns below go through parseDoubleOrZero, so
                            // bad text there becomes 0 instead.
                            obj.set("temp_rank", Integer.parseInt(obj.getString("rank")));
                        }
                    })
                    .removeField("rank")
                    .renameField("temp_rank", "rank");

            schema.get("CoinQuote").addField("temp_priceUsd", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    // For example "0.0123" becomes 0.0123, while null or unparsable text becomes
                    // 0.
                    obj.set("temp_priceUsd", MainApplication.parseDoubleOrZero(obj.getString("priceUsd")));
                }
            }).removeField("priceUsd").renameField("temp_priceUsd", "priceUsd");

            schema.get("CoinQuote").addField("temp_priceBtc", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.set("temp_priceBtc", MainApplication.parseDoubleOrZero(obj.getString("priceBtc")));
                }
            }).removeField("priceBtc").renameField("temp_priceBtc", "priceBtc");

            // These columns are removed without being converted, so their values are lost.
            schema.get("CoinQuote").removeField("priceEur");
            schema.get("CoinQuote").removeField("priceRub");

            schema.get("CoinQuote").addField("temp_volume24hUsd", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.set("temp_volume24hUsd", MainApplication.parseDoubleOrZero(obj.getString("volume24hUsd")));
                }
            }).removeField("volume24hUsd").renameField("temp_volume24hUsd", "volume24hUsd");

            schema.get("CoinQuote").addField("temp_volume24hBtc", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.set("temp_volume24hBtc", MainApplication.parseDoubleOrZero(obj.getString("volume24hBtc")));
                }
            }).removeField("volume24hBtc").renameField("temp_volume24hBtc", "volume24hBtc");

            schema.get("CoinQuote").removeField("_24hVolumeEur");
            schema.get("CoinQuote").removeField("_24hVolumeRub");

            schema.get("CoinQuote").removeField("marketCapEur");
            schema.get("CoinQuote").removeField("marketCapRub");

            schema.get("CoinQuote").addField("temp_availableSupply", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.set("temp_availableSupply", MainApplication.parseDoubleOrZero(obj.getString("availableSupply")));
                }
            }).removeField("availableSupply").renameField("temp_availableSupply", "availableSupply");

            schema.get("CoinQuote").addField("temp_totalSupply", double.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.set("temp_totalSupply", MainApplication.parseDoubleOrZero(obj.getString("totalSupply")));
                }
            }).removeField("totalSupply").renameField("temp_totalSupply", "totalSupply");

            schema.get("CoinQuote").addField("temp_lastUpdated", long.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    // Same rule as rank: Long.parseLong throws on text that is not a whole number.
                    obj.set("temp_lastUpdated", Long.parseLong(obj.getString("lastUpdated")));
                }
            }).removeField("lastUpdated").renameField("temp_lastUpdated", "lastUpdated");

            // Removes every ChartObject row, whatever its coin.
            realm.delete("ChartObject");

            // putString writes nothing if SharedPrefs has no context yet when the migration runs.
            SharedPrefs.putString("lastGlobalUpdate", "0");

            // Falls through to the version 5 block below.
            oldVersion = 5;
        }

        // Also reached directly for a file stored at version 5. The RealmFloat class must already
        // be in the schema for the volumes list field. This block leaves oldVersion alone, since
        // no later block follows.
        if (oldVersion == 5) {
            if (!schema.get("ChartObject").hasField("volumes"))
                schema.get("ChartObject").addRealmListField("volumes", schema.get("RealmFloat"));
            if (!schema.get("CoinQuote").hasField("maxSupply"))
                schema.get("CoinQuote").addField("maxSupply", double.class);
        }
    }
}
