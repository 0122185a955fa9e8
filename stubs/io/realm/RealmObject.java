// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): base of the stored model classes.
package io.realm;

import java.util.Collections;

/** A managed object is one held by the in-memory store; its fields are the stored values. */
public abstract class RealmObject implements RealmModel {
    /** The Realm that holds this object, or null when it is not managed. */
    public Realm getRealm() {
        // Gives a fresh handle on each call, whereas Realm returns the very instance that holds
        // the object.
        return RealmStore.INSTANCE.isManaged(this) ? new Realm(RealmStore.INSTANCE) : null;
    }

    public final void deleteFromRealm() {
        if (!RealmStore.INSTANCE.isManaged(this)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        RealmStore.INSTANCE.delete(Collections.singletonList(this));
    }

    /** The object itself: the stand-in keeps no versions. */
    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> E freeze() {
        return (E) this;
    }
}
