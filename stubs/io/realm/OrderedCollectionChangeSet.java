// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): what a commit changed in a live result.
package io.realm;

/** The listeners read nothing of it, so it holds nothing. */
public interface OrderedCollectionChangeSet {
}
