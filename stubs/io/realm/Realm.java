// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): a handle on the in-memory database of this process.
package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Every configuration opens the same in-memory store, which starts empty for each files folder, so opening it
 * never needs a migration. Writes need a transaction (executeTransaction); one that throws is rolled back.
 */
public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;
    private static java.io.File directory;

    final RealmStore store;
    private boolean closed;

    Realm(RealmStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The data lives with the app's files: another files folder (a new install, a new test) starts empty. */
    public static synchronized void init(Context context) {
        if (!context.getFilesDir().equals(directory)) {
            directory = context.getFilesDir();
            RealmStore.INSTANCE.clear();
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        // Gives a new handle on every call, all over one shared store. Realm hands back the cached
        // instance of the calling thread and counts references, so its close ends the instance
        // only after every getInstance is matched.
        return new Realm(RealmStore.INSTANCE);
    }

    /** Drops every stored object. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Clears the store and reports true even while handles are open. Realm throws
        // IllegalStateException when the Realm is open, and otherwise deletes its files.
        RealmStore.INSTANCE.clear();
        return true;
    }

    /**
     * Checks only that this handle is open. Realm also throws when a handle is used from a thread
     * other than the one that opened it.
     */
    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        store.begin();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.cancel();
            throw e;
        }
        store.commit();
    }

    private <E> E write(E object, boolean update) {
        checkOpen();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.write(object, update, new IdentityHashMap<>());
    }

    /** Stores the object: it replaces the row with its primary key, or is added when it has none. */
    public void insertOrUpdate(RealmModel object) {
        write(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkOpen();
        store.checkInTransaction();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel object : objects) {
            store.write(object, true, done);
        }
    }

    /** Adds the object; its primary key, if it has one, must be new. */
    public void insert(RealmModel object) {
        write(object, false);
    }

    /** Like insertOrUpdate, for a class with a primary key; returns the stored object. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object != null && RealmStore.info(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return write(object, true);
    }

    /** Deletes every stored object, inside a transaction. */
    public void deleteAll() {
        checkOpen();
        store.deleteAll();
    }

    @Override
    public void close() {
        closed = true;
    }
}
