/*
 * Adapts a type to Gson by running its tree-based JsonSerializer and JsonDeserializer, converting
 * between the stream and a JsonElement around each call. When either hook is null, that direction
 * goes to another adapter for the same type, which Gson finds once through getDelegateAdapter and
 * which is then cached. Nested values that the hooks ask for are routed back through the same Gson
 * instance by an inner context object.
 */
package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Type adapter that goes through the registered tree serializer and deserializer,
 * falling back to a lazily looked-up delegate adapter when one of them is missing.
 */
public final class TreeTypeAdapter<T>
        extends TypeAdapter<T> {
    final Gson gson;
    private final JsonSerializer<T> serializer;
    private final JsonDeserializer<T> deserializer;
    private final TypeAdapterFactory skipPast;
    private final TypeToken<T> typeToken;
    private final GsonContextImpl context = new GsonContextImpl();
    /**
     * Null until the first write or read that needs a delegate. It is not synchronized, so two
     * threads may each look it up once.
     */
    private TypeAdapter<T> delegate;

    public TreeTypeAdapter(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer, Gson gson, TypeToken<T> typeToken, TypeAdapterFactory skipPast) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.skipPast = skipPast;
    }

    /**
     * Looks up the delegate on first use and caches it, so the lookup runs at most once as
     * long as it returns non-null.
     */
    private TypeAdapter<T> delegate() {
        TypeAdapter<T> delegate = this.delegate;
        if (delegate != null) {
            return delegate;
        }
        // Passing skipPast makes Gson search only the factories registered after it, so the lookup
        // does not return this same tree adapter again.
        delegate = this.gson.getDelegateAdapter(this.skipPast, this.typeToken);
        this.delegate = delegate;
        return delegate;
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        // With no serializer, the delegate handles the whole write, including null values.
        if (this.serializer == null) {
            delegate().write(writer, value);
            return;
        }
        // A null value is written as JSON null without calling the serializer, so serializers
        // never receive null.
        if (value == null) {
            writer.nullValue();
            return;
        }
        // The serializer builds a whole JsonElement tree in memory, and only then is the tree
        // streamed to the writer.
        Streams.write(this.serializer.serialize(value, this.typeToken.getType(), this.context), writer);
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        // With no deserializer, the delegate reads straight from the stream, with no tree built.
        if (this.deserializer == null) {
            return delegate().read(reader);
        }
        // The whole next value is parsed into a tree first. A JSON null returns null without
        // calling the deserializer.
        JsonElement element = Streams.parse(reader);
        if (element.isJsonNull()) {
            return null;
        }
        return this.deserializer.deserialize(element, this.typeToken.getType(), this.context);
    }

    /**
     * Nested serialize and deserialize calls from the hooks go back into the owning Gson. Those
     * values then use every registered adapter, which can include this one for the same type.
     */
    private final class GsonContextImpl
            implements JsonDeserializationContext, JsonSerializationContext {
        @Override
        public JsonElement serialize(Object src) {
            return gson.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return gson.toJsonTree(src, typeOfSrc);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            // The cast is unchecked, so a type mismatch surfaces as a ClassCastException at the
            // caller's assignment, not here.
            return (R) gson.fromJson(json, typeOfT);
        }
    }
}
