/*
 * Stand-in for Realm's schema of one stored class: each change applies to its field list and to
 * every stored row at once.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    private final List<String> fields;
    private final List<Map<String, Object>> rows;

    RealmObjectSchema(RealmStore store, String className) {
        fields = store.fields.get(className);
        rows = store.rowsOf(className);
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }

    /**
     * Unlike Realm, which throws when the field already exists, this stub adds the name a second
     * time.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        Object initial = !fieldType.isPrimitive() ? null : fieldType == boolean.class ? (Object) false : (Object) 0;
        fields.add(fieldName);
        for (Map<String, Object> row : rows)
            row.put(fieldName, initial);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        fields.add(fieldName);
        for (Map<String, Object> row : rows)
            row.put(fieldName, new ArrayList<>());
        return this;
    }

    /**
     * Unlike Realm, which throws for a field that doesn't exist, this stub ignores an unknown
     * name.
     */
    public RealmObjectSchema removeField(String fieldName) {
        fields.remove(fieldName);
        for (Map<String, Object> row : rows)
            row.remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        fields.set(fields.indexOf(currentFieldName), newFieldName);
        for (Map<String, Object> row : rows)
            row.put(newFieldName, row.remove(currentFieldName));
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : rows)
            function.apply(new DynamicRealmObject(row));
        return this;
    }
}
