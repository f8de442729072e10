/*
 * Builds a TreeTypeAdapter from a hand-written serializer and deserializer for CoinExtras and
 * checks that a value written to JSON reads back with the same fields. Both lambdas pass each
 * field through the context they are given, so the test also covers the context's serialize and
 * deserialize calls. It also checks how the adapter treats a null value and the JSON literal null.
 */
package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.soldaro.virtualcointracking.model.CoinExtras;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A serializer/deserializer pair round-trips a value through TreeTypeAdapter, using its context. */
public class TreeTypeAdapterTest {
    @Test
    public void roundTripsThroughSerializerAndDeserializer() throws Exception {
        JsonSerializer<CoinExtras> serializer = (src, type, context) -> {
            JsonObject json = new JsonObject();
            // With no explicit type, the context picks the type from the boxed id, so 1027 is
            // written as the JSON number 1027 and not as a string.
            json.add("cmc", context.serialize(src.getCMCId()));
            json.add("site", context.serialize(src.getWebsiteUrl(), String.class));
            return json;
        };
        JsonDeserializer<CoinExtras> deserializer = (json, type, context) -> {
            CoinExtras extras = new CoinExtras();
            // Reads "cmc" back as a primitive int. The key names here must match the ones the
            // serializer writes.
            extras.setCMCId(context.<Integer>deserialize(json.getAsJsonObject().get("cmc"), int.class));
            extras.setWebsiteUrl(context.<String>deserialize(json.getAsJsonObject().get("site"), String.class));
            return extras;
        };
        TreeTypeAdapter<CoinExtras> adapter = new TreeTypeAdapter<>(serializer, deserializer, new Gson(), TypeToken.get(CoinExtras.class), null);
        CoinExtras value = new CoinExtras();
        value.setCMCId(1027);
        value.setWebsiteUrl("https://coin.example");

        String json = adapter.toJson(value);
        CoinExtras back = adapter.fromJson(json);

        // The keys appear in the order the serializer adds them, so the expected string depends on
        // that order.
        assertEquals("{\"cmc\":1027,\"site\":\"https://coin.example\"}", json);
        assertEquals(1027, back.getCMCId());
        assertEquals("https://coin.example", back.getWebsiteUrl());
        // Null must pass through as the JSON literal in both directions.
        assertEquals("null", adapter.toJson(null));
        assertNull(adapter.fromJson("null"));
    }
}
