// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): marker of a class that Realm stores.
package io.realm;

public interface RealmModel {
}
