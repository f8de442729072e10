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
public final class l<T>
        extends TypeAdapter<T> {
    final Gson a;
    private final JsonSerializer<T> b;
    private final JsonDeserializer<T> c;
    private final TypeAdapterFactory e;
    private final TypeToken<T> d;
    private final l<T>.a_2 f = new a_2();
    private TypeAdapter<T> g;

    public l(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer, Gson gson, TypeToken<T> typeToken, TypeAdapterFactory skipPast) {
        this.b = serializer;
        this.c = deserializer;
        this.a = gson;
        this.d = typeToken;
        this.e = skipPast;
    }

    /**
     * Looks up the delegate on first use and caches it in g, so the lookup runs at most once as
     * long as it returns non-null.
     */
    private TypeAdapter<T> b() {
        TypeAdapter<T> delegate = this.g;
        if (delegate != null) {
            return delegate;
        }
        delegate = this.a.getDelegateAdapter(this.e, this.d);
        this.g = delegate;
        return delegate;
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        // Without a serializer the delegate writes every value, nulls included.
        if (this.b == null) {
            b().write(writer, value);
            return;
        }
        // Null values become JSON null and never reach the serializer.
        if (value == null) {
            writer.nullValue();
            return;
        }
        Streams.write(this.b.serialize(value, this.d.getType(), this.f), writer);
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        // Without a deserializer the delegate reads the whole value.
        if (this.c == null) {
            return b().read(reader);
        }
        JsonElement element = Streams.parse(reader);
        if (element.isJsonNull()) {
            return null;
        }
        return this.c.deserialize(element, this.d.getType(), this.f);
    }

    /**
     * One instance serves as the context passed to both the serializer and the deserializer.
     */
    private final class a_2
            implements JsonDeserializationContext, JsonSerializationContext {
        @Override
        public JsonElement serialize(Object src) {
            return a.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return a.toJsonTree(src, typeOfSrc);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return (R) a.fromJson(json, typeOfT);
        }
    }
}
