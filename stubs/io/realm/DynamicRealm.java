// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): schema-level view handed to a migration.
package io.realm;

/** Holds a schema by class name; a fresh instance has none, as a new database file. */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
