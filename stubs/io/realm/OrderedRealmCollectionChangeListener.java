// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): listener of a live result's changes.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
