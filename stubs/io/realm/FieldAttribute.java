// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): attributes of a field added by a migration.
package io.realm;

/**
 * Lacks Realm's INDEXED attribute.
 */
public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
