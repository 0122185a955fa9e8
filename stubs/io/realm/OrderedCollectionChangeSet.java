// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): what a commit changed in a live result.
package io.realm;

public interface OrderedCollectionChangeSet {
    /** Indexes in the previous result of the rows that left it. */
    int[] getDeletions();

    /** Indexes in the new result of the rows that joined it. */
    int[] getInsertions();

    /** Indexes in the new result of the rows whose fields changed. */
    int[] getChanges();
}
