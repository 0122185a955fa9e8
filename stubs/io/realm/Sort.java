// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): sort order of queries and results.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
