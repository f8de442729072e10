/*
 * Part of the Realm stand-in: the store behind every Realm instance. One JSON file holds the
 * schema version and, per class, its field names and rows of field values. A class becomes typed
 * objects the first time it is used; objects are upserted by their "id" field.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class RealmStore {
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    private static RealmStore current;

    final Map<String, List<String>> fields = new LinkedHashMap<>();
    final Map<String, List<Map<String, Object>>> rows = new HashMap<>();
    private final Map<Class<?>, List<Object>> objects = new LinkedHashMap<>();
    private final File file;
    private final long version;
    boolean inTransaction;

    /**
     * One store serves every thread and every Realm instance, whereas Realm confines each instance
     * to the thread that opened it and throws on access from another thread.
     */
    static synchronized RealmStore get() {
        if (current == null)
            current = new RealmStore(Realm.defaultConfiguration);
        return current;
    }

    static synchronized void reset() {
        current = null;
    }

    /**
     * Reads the file if there is one, and migrates it when its schema version is older.
     */
    @SuppressWarnings("unchecked")
    private RealmStore(RealmConfiguration config) {
        file = config.file;
        version = config.schemaVersion;
        if (!file.exists())
            return;
        Map<String, Object> data;
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            data = GSON.fromJson(in, Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Map<String, Object>> classes = (Map<String, Map<String, Object>>) data.get("classes");
        for (Map.Entry<String, Map<String, Object>> entry : classes.entrySet()) {
            fields.put(entry.getKey(), (List<String>) entry.getValue().get("fields"));
            rows.put(entry.getKey(), (List<Map<String, Object>>) entry.getValue().get("rows"));
        }
        long storedVersion = ((Number) data.get("schemaVersion")).longValue();
        // Unlike Realm, a file at a newer schema version than the configuration opens unchanged
        // here, where Realm throws. An older file with no migration set fails with a
        // NullPointerException rather than Realm's migration-needed exception.
        if (storedVersion < version) {
            config.migration.migrate(new DynamicRealm(this), storedVersion, version);
            write();
        }
    }

    List<Map<String, Object>> rowsOf(String className) {
        List<Map<String, Object>> list = rows.get(className);
        if (list == null)
            rows.put(className, list = new ArrayList<>());
        return list;
    }

    synchronized void write() {
        for (Map.Entry<Class<?>, List<Object>> entry : objects.entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object object : entry.getValue())
                list.add(toRow(object));
            rows.put(entry.getKey().getSimpleName(), list);
        }
        Map<String, Object> classes = new LinkedHashMap<>();
        for (String name : fields.keySet()) {
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("fields", fields.get(name));
            stored.put("rows", rowsOf(name));
            classes.put(name, stored);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("schemaVersion", version);
        data.put("classes", classes);
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            GSON.toJson(data, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<Object> list(Class<?> type) {
        List<Object> list = objects.get(type);
        if (list == null) {
            list = new ArrayList<>();
            String name = type.getSimpleName();
            if (rows.containsKey(name))
                for (Map<String, Object> row : rows.get(name))
                    list.add(toObject(type, row, null));
            List<String> names = new ArrayList<>();
            for (Field field : fieldsOf(type))
                names.add(field.getName());
            fields.put(name, names);
            objects.put(type, list);
        }
        return list;
    }

    synchronized <E> List<E> find(Class<E> type, List<String[]> conditions) {
        List<E> found = new ArrayList<>();
        for (Object object : list(type)) {
            boolean matches = true;
            for (String[] condition : conditions)
                matches &= Objects.equals(condition[1], value(object, condition[0]));
            if (matches)
                found.add(type.cast(object));
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> E upsert(E object) {
        checkWrite();
        Map<String, Object> row = toRow(object);
        List<Object> list = list(object.getClass());
        // Unlike Realm, which matches on a declared primary key and throws for a class that has
        // none, this stub matches on a field named id and stores a new copy of a class without
        // one.
        if (row.containsKey("id"))
            for (Object stored : list)
                if (Objects.equals(row.get("id"), value(stored, "id")))
                    return (E) toObject(object.getClass(), row, stored);
        E copy = (E) toObject(object.getClass(), row, null);
        list.add(copy);
        return copy;
    }

    synchronized void delete(Object object) {
        checkWrite();
        // Removing an object that isn't stored does nothing here, whereas Realm throws for an
        // unmanaged object.
        list(object.getClass()).remove(object);
    }

    private void checkWrite() {
        if (!inTransaction)
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        return (E) toObject(object.getClass(), toRow(object), null);
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    list.add(field);
                }
        return list;
    }

    private static Object value(Object object, String fieldName) {
        try {
            for (Field field : fieldsOf(object.getClass()))
                if (field.getName().equals(fieldName))
                    return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    private static Map<String, Object> toRow(Object object) {
        Map<String, Object> row = new LinkedHashMap<>();
        try {
            for (Field field : fieldsOf(object.getClass())) {
                Object value = field.get(object);
                if (value instanceof List) {
                    List<Object> items = new ArrayList<>();
                    for (Object item : (List<?>) value)
                        items.add(item instanceof RealmObject ? toRow(item) : item);
                    value = items;
                }
                row.put(field.getName(), value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    /**
     * Fills target (a new instance when null) from a row; numbers are narrowed to the field's type.
     */
    @SuppressWarnings("unchecked")
    private static Object toObject(Class<?> type, Map<String, Object> row, Object target) {
        try {
            if (target == null) {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                target = constructor.newInstance();
            }
            for (Field field : fieldsOf(type)) {
                Object value = row.get(field.getName());
                Class<?> t = field.getType();
                if (value instanceof List) {
                    Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (List<?>) value)
                        list.add(item instanceof Map ? toObject(itemType, (Map<String, Object>) item, null) : item);
                    value = list;
                } else if (value instanceof Number) {
                    Number n = (Number) value;
                    if (t == int.class || t == Integer.class)
                        value = n.intValue();
                    else if (t == long.class || t == Long.class)
                        value = n.longValue();
                    else if (t == float.class || t == Float.class)
                        value = n.floatValue();
                    else if (t == double.class || t == Double.class)
                        value = n.doubleValue();
                }
                if (value != null || !t.isPrimitive())
                    field.set(target, value);
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
