// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): schema upgrade step of a configuration.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
