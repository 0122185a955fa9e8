// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): the in-memory database behind every Realm.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Rows are instances of the app's model classes, kept per class in insertion order. A managed object is
 * the stored instance itself; writing an unmanaged one copies its fields into a stored instance (found by
 * its @PrimaryKey, else new), and the objects it links to are written the same way.
 */
final class RealmStore {
    /**
     * All rows live only in memory in this one shared instance and are lost when the process ends,
     * unlike Realm, which keeps them in a file on disk.
     */
    static final RealmStore INSTANCE = new RealmStore();

    private static final Map<Class<?>, ClassInfo> INFOS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private final Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<>());
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<WeakReference<RealmResults<?>>> observed = new ArrayList<>();
    private Snapshot snapshot;

    /** The persisted fields of a model class, its primary key and its @LinkingObjects fields. */
    static final class ClassInfo {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new LinkedHashMap<>();
        final List<Field> backlinks = new ArrayList<>();
        Field primaryKey;

        ClassInfo(Class<?> type) {
            this.type = type;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    if (RealmResults.class.isAssignableFrom(f.getType())) {
                        if (f.isAnnotationPresent(LinkingObjects.class)) {
                            backlinks.add(f);
                        }
                        continue;
                    }
                    fields.add(f);
                    byName.put(f.getName(), f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = f;
                    }
                }
            }
        }

        Field field(String name) {
            Field f = byName.get(name);
            if (f == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
            }
            return f;
        }
    }

    static ClassInfo info(Class<?> type) {
        return INFOS.computeIfAbsent(type, ClassInfo::new);
    }

    /** The element class of a RealmList or RealmResults field, or the field's own class. */
    static Class<?> targetType(Field f) {
        if (!Collection.class.isAssignableFrom(f.getType())) {
            return f.getType();
        }
        Type t = f.getGenericType();
        if (t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof WildcardType) {
                arg = ((WildcardType) arg).getUpperBounds()[0];
            }
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return Object.class;
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The values of a row's fields, lists copied, to tell later whether the row changed. */
    static List<Object> state(Object row) {
        List<Object> values = new ArrayList<>();
        for (Field f : info(row.getClass()).fields) {
            Object v = get(f, row);
            values.add(v instanceof List ? new ArrayList<>((List<?>) v) : v);
        }
        return values;
    }

    // ---- reads

    synchronized List<Object> rows(Class<?> type) {
        List<Object> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized boolean isManaged(Object o) {
        return managed.contains(o);
    }

    // ---- transactions

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            snapshot = new Snapshot();
        }
    }

    void commit() {
        synchronized (this) {
            snapshot = null;
        }
        writeLock.unlock();
        notifyListeners();
    }

    void cancel() {
        synchronized (this) {
            snapshot.restore();
            snapshot = null;
        }
        writeLock.unlock();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** What the store held when the transaction began, put back if it is cancelled. */
    private final class Snapshot {
        private final Map<Class<?>, List<Object>> rows = new LinkedHashMap<>();
        private final Map<Object, Object[]> values = new IdentityHashMap<>();

        Snapshot() {
            for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
                rows.put(table.getKey(), new ArrayList<>(table.getValue()));
                List<Field> fields = info(table.getKey()).fields;
                for (Object row : table.getValue()) {
                    Object[] v = new Object[fields.size()];
                    for (int i = 0; i < v.length; i++) {
                        v[i] = get(fields.get(i), row);
                        if (v[i] instanceof List) {
                            v[i] = new Object[] {v[i], new ArrayList<>((List<?>) v[i])};
                        }
                    }
                    values.put(row, v);
                }
            }
        }

        @SuppressWarnings("unchecked")
        void restore() {
            tables.clear();
            tables.putAll(rows);
            managed.clear();
            for (Map.Entry<Object, Object[]> row : values.entrySet()) {
                managed.add(row.getKey());
                List<Field> fields = info(row.getKey().getClass()).fields;
                for (int i = 0; i < fields.size(); i++) {
                    Object v = row.getValue()[i];
                    if (v instanceof Object[]) {
                        List<Object> list = (List<Object>) ((Object[]) v)[0];
                        list.clear();
                        list.addAll((List<Object>) ((Object[]) v)[1]);
                        v = list;
                    }
                    set(fields.get(i), row.getKey(), v);
                }
            }
        }
    }

    // ---- writes

    /**
     * Writes obj into the store and returns the stored instance: obj itself when it is managed (its links
     * to unmanaged objects are then written too), else the row with its primary key, updated when update
     * is true, or a new row. done maps the objects already written in this call to their rows.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E write(E obj, boolean update, Map<Object, Object> done) {
        if (!(obj instanceof RealmModel)) {
            return obj instanceof Date ? (E) new Date(((Date) obj).getTime()) : obj;
        }
        Object hit = done.get(obj);
        if (hit != null) {
            return (E) hit;
        }
        Class<?> type = obj.getClass();
        ClassInfo info = info(type);
        if (managed.contains(obj)) {
            done.put(obj, obj);
            relink(obj, info, done);
            return obj;
        }
        List<Object> table = tables.computeIfAbsent(type, k -> new ArrayList<>());
        Object row = null;
        if (info.primaryKey != null) {
            Object key = get(info.primaryKey, obj);
            for (Object r : table) {
                if (Objects.equals(get(info.primaryKey, r), key)) {
                    row = r;
                    break;
                }
            }
            if (row != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " in " + type.getSimpleName());
            }
        }
        if (row == null) {
            // A managed row here is a plain instance of the model class, so assigning its fields
            // is never checked against a write transaction, unlike Realm, whose managed objects
            // throw IllegalStateException when changed outside one.
            row = newInstance(type);
            table.add(row);
            managed.add(row);
            linkBack(row, info);
        }
        done.put(obj, row);
        for (Field f : info.fields) {
            Object v = get(f, obj);
            if (List.class.isAssignableFrom(f.getType())) {
                List<Object> source = v == null ? new ArrayList<>() : new ArrayList<>((List<Object>) v);
                Object current = get(f, row);
                List<Object> target = current instanceof RealmList ? (List<Object>) current : new RealmList<>();
                target.clear();
                for (Object e : source) {
                    target.add(write(e, update, done));
                }
                set(f, row, target);
            } else {
                set(f, row, write(v, update, done));
            }
        }
        return (E) row;
    }

    /** Writes the unmanaged objects that a managed row was given (links and list items) and points it at them. */
    @SuppressWarnings("unchecked")
    private void relink(Object row, ClassInfo info, Map<Object, Object> done) {
        for (Field f : info.fields) {
            Object v = get(f, row);
            if (List.class.isAssignableFrom(f.getType())) {
                if (v == null) {
                    set(f, row, new RealmList<>());
                    continue;
                }
                List<Object> list = (List<Object>) v;
                for (int i = 0; i < list.size(); i++) {
                    Object e = list.get(i);
                    if (e instanceof RealmModel && !managed.contains(e)) {
                        list.set(i, write(e, true, done));
                    }
                }
            } else if (v instanceof RealmModel && !managed.contains(v)) {
                set(f, row, write(v, true, done));
            }
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + type.getName(), e);
        }
    }

    /** Fills a new row's @LinkingObjects fields with live results of the rows that link to it. */
    private void linkBack(Object row, ClassInfo info) {
        for (Field backlink : info.backlinks) {
            Class<?> source = targetType(backlink);
            Field link = info(source).field(backlink.getAnnotation(LinkingObjects.class).value());
            set(backlink, row, new RealmResults<>(new Realm(this), source, () -> {
                List<Object> found = rows(source);
                found.removeIf(o -> !linksTo(get(link, o), row));
                return found;
            }));
        }
    }

    private static boolean linksTo(Object value, Object row) {
        if (value instanceof List) {
            for (Object e : (List<?>) value) {
                if (e == row) {
                    return true;
                }
            }
            return false;
        }
        return value == row;
    }

    /** Removes the rows and clears every link to them, as Realm does. */
    @SuppressWarnings("unchecked")
    synchronized void delete(Collection<?> rows) {
        checkInTransaction();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object row : rows) {
            if (managed.contains(row)) {
                gone.add(row);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        managed.removeAll(gone);
        for (List<Object> table : tables.values()) {
            table.removeIf(gone::contains);
            for (Object row : table) {
                for (Field f : info(row.getClass()).fields) {
                    Object v = get(f, row);
                    if (v instanceof List) {
                        ((List<Object>) v).removeIf(gone::contains);
                    } else if (v != null && gone.contains(v)) {
                        set(f, row, null);
                    }
                }
            }
        }
    }

    synchronized void deleteAll() {
        List<Object> rows = new ArrayList<>();
        for (List<Object> table : tables.values()) {
            rows.addAll(table);
        }
        delete(rows);
    }

    synchronized void clear() {
        if (writeLock.isLocked()) {
            throw new IllegalStateException("The Realm is in a write transaction.");
        }
        tables.clear();
        managed.clear();
    }

    // ---- change listeners

    synchronized void observe(RealmResults<?> results) {
        observed.add(new WeakReference<>(results));
    }

    private void notifyListeners() {
        List<WeakReference<RealmResults<?>>> refs;
        synchronized (this) {
            observed.removeIf(ref -> ref.get() == null);
            refs = new ArrayList<>(observed);
        }
        for (WeakReference<RealmResults<?>> ref : refs) {
            RealmResults<?> results = ref.get();
            if (results != null) {
                results.notifyIfChanged();
            }
        }
    }
}
