// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): stored schema older than the configuration.
package io.realm.exceptions;

/**
 * Has no message or getPath here, unlike Realm's.
 */
public class RealmMigrationNeededException extends RuntimeException {
}
