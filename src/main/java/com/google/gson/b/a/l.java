package com.google.gson.b.a;

import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.t;
import com.google.gson.u;

import java.io.IOException;

/**
 * Type adapter that goes through the registered tree serializer and deserializer,
 * falling back to a lazily looked-up delegate adapter when one of them is missing.
 */
public final class l<T>
        extends com.google.gson.t<T> {
    final com.google.gson.e a;
    private final q<T> b;
    private final com.google.gson.i<T> c;
    private final u e;
    private final com.google.gson.c.a_2<T> d;
    private final l<T>.a_2 f = new a_2();
    private t<T> g;

    public l(q<T> serializer, com.google.gson.i<T> deserializer, com.google.gson.e gson, com.google.gson.c.a_2<T> typeToken, u skipPast) {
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
    private t<T> b() {
        t<T> delegate = this.g;
        if (delegate != null) {
            return delegate;
        }
        delegate = this.a.a(this.e, this.d);
        this.g = delegate;
        return delegate;
    }

    @Override
    public void a(JsonWriter writer, T value) throws IOException {
        // Without a serializer the delegate writes every value, nulls included.
        if (this.b == null) {
            b().a(writer, value);
            return;
        }
        // Null values become JSON null and never reach the serializer.
        if (value == null) {
            writer.nullValue();
            return;
        }
        com.google.gson.b.k.a(this.b.a(value, this.d.b(), this.f), writer);
    }

    @Override
    public T b(JsonReader reader) {
        // Without a deserializer the delegate reads the whole value.
        if (this.c == null) {
            return b().b(reader);
        }
        com.google.gson.j element = com.google.gson.b.k.a(reader);
        if (element.j()) {
            return null;
        }
        return this.c.a(element, this.d.b(), this.f);
    }

    /**
     * One instance serves as the context passed to both the serializer and the deserializer.
     */
    private final class a_2
            implements com.google.gson.h, p {
    }
}
