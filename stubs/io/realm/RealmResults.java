// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): live query result, re-evaluated on every read.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private static final OrderedCollectionChangeSet NO_DETAILS = new OrderedCollectionChangeSet() {
    };

    final Realm realm;
    final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final List<Object[]> listeners = new ArrayList<>();
    private List<E> lastRows;
    private List<List<Object>> lastStates;
    private boolean registered;

    @SuppressWarnings("unchecked")
    RealmResults(Realm realm, Class<?> clazz, Supplier<? extends List<?>> source) {
        this.realm = realm;
        this.clazz = (Class<E>) clazz;
        this.source = () -> (List<E>) source.get();
    }

    /** The rows as they are now. */
    List<E> snapshot() {
        return source.get();
    }

    @Override
    public E get(int index) {
        return snapshot().get(index);
    }

    @Override
    public int size() {
        return snapshot().size();
    }

    /** Iterates over the rows as they were when it started, so a loop may change them. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(snapshot()).iterator();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, this);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sorted(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sorted(new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2});
    }

    private RealmResults<E> sorted(String[] fieldNames, Sort[] sortOrders) {
        RealmQuery.Descriptor<E> sorter = RealmQuery.sorter(clazz, fieldNames, sortOrders);
        return new RealmResults<>(realm, clazz, () -> sorter.apply(snapshot()));
    }

    public void setBoolean(String fieldName, boolean value) {
        setValue(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        setValue(fieldName, value);
    }

    private void setValue(String fieldName, Object value) {
        java.lang.reflect.Field field = RealmStore.info(clazz).field(fieldName);
        realm.store.checkInTransaction();
        for (E row : snapshot()) {
            RealmStore.set(field, row, value);
        }
    }

    public boolean deleteAllFromRealm() {
        realm.store.checkInTransaction();
        List<E> rows = snapshot();
        realm.store.delete(rows);
        return !rows.isEmpty();
    }

    /** A result that keeps the rows it holds now. */
    public RealmResults<E> freeze() {
        // Fixes which rows it holds, not their fields: the rows stay the stored objects, so later
        // in-place writes such as setInt show through. Realm's frozen result keeps the values of
        // its objects.
        List<E> rows = Collections.unmodifiableList(snapshot());
        return new RealmResults<>(realm, clazz, () -> rows);
    }

    /**
     * The listener hears of each committed transaction that changes these rows, on the thread that added it
     * (its Looper), as long as this result is referenced.
     */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        boolean register;
        synchronized (this) {
            if (listeners.isEmpty()) {
                lastRows = snapshot();
                lastStates = states(lastRows);
            }
            // The same listener added twice is kept twice and called twice per change, whereas
            // Realm keeps it once.
            listeners.add(new Object[] {listener, Looper.myLooper()});
            register = !registered;
            registered = true;
        }
        if (register) {
            realm.store.observe(this);
        }
    }

    public synchronized void removeAllChangeListeners() {
        listeners.clear();
    }

    private static boolean sameRows(List<?> a, List<?> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) != b.get(i)) {
                return false;
            }
        }
        return true;
    }

    private static List<List<Object>> states(List<?> rows) {
        List<List<Object>> states = new ArrayList<>();
        for (Object row : rows) {
            states.add(RealmStore.state(row));
        }
        return states;
    }

    @SuppressWarnings("unchecked")
    void notifyIfChanged() {
        List<Object[]> targets;
        synchronized (this) {
            if (listeners.isEmpty()) {
                return;
            }
            List<E> rows = snapshot();
            List<List<Object>> states = states(rows);
            if (sameRows(rows, lastRows) && states.equals(lastStates)) {
                return;
            }
            lastRows = rows;
            lastStates = states;
            targets = new ArrayList<>(listeners);
        }
        for (Object[] target : targets) {
            OrderedRealmCollectionChangeListener<RealmResults<E>> listener =
                    (OrderedRealmCollectionChangeListener<RealmResults<E>>) target[0];
            Looper looper = (Looper) target[1];
            // A listener added on a thread without a Looper is called directly on the committing
            // thread. Realm refuses to add it there and throws IllegalStateException.
            if (looper == null || looper.isCurrentThread()) {
                listener.onChange(this, NO_DETAILS);
            } else {
                new Handler(looper).post(() -> listener.onChange(this, NO_DETAILS));
            }
        }
    }
}
