// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): case mode of string queries.
package io.realm;

public enum Case {
    INSENSITIVE
}
