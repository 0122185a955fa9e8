// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): schema-level view handed to a migration.
package io.realm;

/** Holds a schema by class name; a fresh instance has none, as a new database file. */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    private DynamicRealm() {
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new DynamicRealm();
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public DynamicRealmObject createObject(String className) {
        RealmObjectSchema objectSchema = schema.get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class does not exist in the schema: " + className);
        }
        return objectSchema.newObject();
    }
}
