// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): one class of a DynamicRealm's schema and its objects.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Fields keep their type and whether they are required; primitive types are required when added. */
public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private static final class Column {
        final Class<?> type;
        boolean required;

        Column(Class<?> type, boolean required) {
            this.type = type;
            this.required = required;
        }
    }

    private final String className;
    private final Map<String, Column> fields = new LinkedHashMap<>();
    private final List<DynamicRealmObject> objects = new ArrayList<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    private Column column(String fieldName) {
        Column column = fields.get(fieldName);
        if (column == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        return column;
    }

    private void checkNew(String fieldName) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    /** The value existing objects get for a new or newly required field. */
    private static Object defaultValue(Column column) {
        if (!column.required) {
            return null;
        }
        if (column.type == boolean.class || column.type == Boolean.class) {
            return false;
        }
        if (column.type == String.class) {
            return "";
        }
        if (column.type == Date.class) {
            return new Date(0);
        }
        if (column.type == double.class || column.type == Double.class) {
            return 0.0;
        }
        if (column.type == float.class || column.type == Float.class) {
            return 0f;
        }
        if (column.type == long.class || column.type == Long.class) {
            return 0L;
        }
        return 0;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        checkNew(fieldName);
        Column column = new Column(fieldType, fieldType.isPrimitive());
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                if (primaryKey != null) {
                    throw new IllegalStateException("A primary key is already defined: " + primaryKey);
                }
                primaryKey = fieldName;
            } else if (attribute == FieldAttribute.REQUIRED) {
                column.required = true;
            }
        }
        fields.put(fieldName, column);
        for (DynamicRealmObject object : objects) {
            object.values.put(fieldName, defaultValue(column));
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        if (objectSchema == null) {
            throw new IllegalArgumentException("A non-null RealmObjectSchema must be provided");
        }
        fields.put(fieldName, new Column(DynamicRealmObject.class, false));
        for (DynamicRealmObject object : objects) {
            object.values.put(fieldName, null);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        Column column = column(currentFieldName);
        checkNew(newFieldName);
        Map<String, Column> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Column> field : fields.entrySet()) {
            renamed.put(field.getKey().equals(currentFieldName) ? newFieldName : field.getKey(), field.getValue());
        }
        fields.clear();
        fields.putAll(renamed);
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        for (DynamicRealmObject object : objects) {
            object.values.put(newFieldName, object.values.remove(currentFieldName));
        }
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        Column column = column(fieldName);
        if (column.required == required) {
            throw new IllegalStateException("Field is already " + (required ? "required" : "not required") + ": " + fieldName);
        }
        column.required = required;
        if (required) {
            for (DynamicRealmObject object : objects) {
                if (object.values.get(fieldName) == null) {
                    object.values.put(fieldName, defaultValue(column));
                }
            }
        }
        return this;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        return setRequired(fieldName, !nullable);
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject object : new ArrayList<>(objects)) {
            function.apply(object);
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public boolean isRequired(String fieldName) {
        return column(fieldName).required;
    }

    DynamicRealmObject newObject() {
        DynamicRealmObject object = new DynamicRealmObject(this);
        for (Map.Entry<String, Column> field : fields.entrySet()) {
            object.values.put(field.getKey(), defaultValue(field.getValue()));
        }
        objects.add(object);
        return object;
    }

    void checkField(String fieldName) {
        column(fieldName);
    }
}
