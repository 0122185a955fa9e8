// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): the classes of a DynamicRealm.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    /** The class, or null when the schema has none of that name. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
