// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): one class of a DynamicRealm's schema.
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields keep whether they are required; primitive types are required when added. The DynamicRealm of a
 * migration here holds no objects, so transform has none to change.
 */
public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final String className;
    /** Each field's name and whether it is required. */
    private final Map<String, Boolean> fields = new HashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    private boolean required(String fieldName) {
        Boolean required = fields.get(fieldName);
        if (required == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        return required;
    }

    private void checkNew(String fieldName) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        checkNew(fieldName);
        // Takes any class. Realm's addField throws IllegalArgumentException for a type it cannot
        // store, such as a model class, which must go through addRealmObjectField.
        boolean required = fieldType.isPrimitive();
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                if (primaryKey != null) {
                    throw new IllegalStateException("A primary key is already defined: " + primaryKey);
                }
                primaryKey = fieldName;
            } else if (attribute == FieldAttribute.REQUIRED) {
                required = true;
            }
        }
        fields.put(fieldName, required);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        if (objectSchema == null) {
            throw new IllegalArgumentException("A non-null RealmObjectSchema must be provided");
        }
        fields.put(fieldName, false);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        boolean required = required(currentFieldName);
        checkNew(newFieldName);
        fields.remove(currentFieldName);
        fields.put(newFieldName, required);
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        if (required(fieldName) == required) {
            throw new IllegalStateException("Field is already " + (required ? "required" : "not required") + ": " + fieldName);
        }
        fields.put(fieldName, required);
        return this;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        return setRequired(fieldName, !nullable);
    }

    public RealmObjectSchema transform(Function function) {
        return this;
    }
}
