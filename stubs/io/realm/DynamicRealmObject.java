// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): an object of a DynamicRealm, fields by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final RealmObjectSchema schema;
    final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject(RealmObjectSchema schema) {
        this.schema = schema;
    }

    public void setInt(String fieldName, int value) {
        schema.checkField(fieldName);
        values.put(fieldName, value);
    }

    public int getInt(String fieldName) {
        schema.checkField(fieldName);
        Object value = values.get(fieldName);
        if (value == null) {
            throw new IllegalStateException("Field is null: " + fieldName);
        }
        return ((Number) value).intValue();
    }
}
