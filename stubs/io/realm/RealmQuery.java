// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): query over the in-memory rows of one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Conditions are joined by AND, or() starts an alternative (AND binds tighter), not() negates the next
 * condition or group. A field name may be a dotted path through links and lists ("product.id",
 * "groups.id"); through a list a condition holds when it holds for any item. distinct, sort and limit
 * apply after the conditions, in the order they were called.
 */
public class RealmQuery<E> {
    interface Descriptor<E> {
        List<E> apply(List<E> rows);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmResults<E> parent;
    private final List<Group> groups = new ArrayList<>();
    private final List<Descriptor<E>> descriptors = new ArrayList<>();
    private boolean not;

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> parent) {
        this.realm = realm;
        this.clazz = clazz;
        this.parent = parent;
        groups.add(new Group(false));
    }

    /** One parenthesised part: alternatives joined by OR, each a list of conditions joined by AND. */
    private static final class Group {
        final boolean negated;
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        Predicate<Object> compile() {
            List<List<Predicate<Object>>> copy = new ArrayList<>();
            for (List<Predicate<Object>> alternative : alternatives) {
                copy.add(new ArrayList<>(alternative));
            }
            Predicate<Object> p = o -> {
                for (List<Predicate<Object>> alternative : copy) {
                    if (alternative.stream().allMatch(c -> c.test(o))) {
                        return true;
                    }
                }
                return false;
            };
            return negated ? p.negate() : p;
        }
    }

    // ---- paths and values

    static Field[] path(Class<?> clazz, String fieldName) {
        String[] names = fieldName.split("\\.");
        Field[] chain = new Field[names.length];
        Class<?> type = clazz;
        for (int i = 0; i < names.length; i++) {
            chain[i] = RealmStore.info(type).field(names[i]);
            type = RealmStore.targetType(chain[i]);
        }
        return chain;
    }

    /** The values at the end of the path; a null link on the way gives none, a list gives each item's. */
    static List<Object> values(Object row, Field[] chain) {
        List<Object> current = Collections.singletonList(row);
        for (Field f : chain) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    continue;
                }
                Object v = RealmStore.get(f, o);
                if (v instanceof List) {
                    next.addAll((List<?>) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    static <E> Descriptor<E> sorter(Class<?> clazz, String[] fieldNames, Sort[] sortOrders) {
        Field[][] chains = new Field[fieldNames.length][];
        for (int i = 0; i < fieldNames.length; i++) {
            chains[i] = path(clazz, fieldNames[i]);
        }
        Comparator<E> comparator = (a, b) -> {
            for (int i = 0; i < chains.length; i++) {
                List<Object> va = values(a, chains[i]);
                List<Object> vb = values(b, chains[i]);
                // Through a list, this compares each row's first item. Realm throws
                // IllegalArgumentException for a sort path that crosses a list.
                int r = compare(va.isEmpty() ? null : va.get(0), vb.isEmpty() ? null : vb.get(0));
                if (r != 0) {
                    return sortOrders[i] == Sort.DESCENDING ? -r : r;
                }
            }
            return 0;
        };
        return rows -> {
            List<E> sorted = new ArrayList<>(rows);
            sorted.sort(comparator);
            return sorted;
        };
    }

    // ---- building

    private RealmQuery<E> add(Predicate<Object> condition) {
        if (not) {
            condition = condition.negate();
            not = false;
        }
        List<List<Predicate<Object>>> alternatives = groups.get(groups.size() - 1).alternatives;
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        // Any field type is accepted, so a value of the wrong type just matches nothing. Realm
        // throws IllegalArgumentException for such a type mismatch.
        Field[] chain = path(clazz, fieldName);
        return add(row -> values(row, chain).stream().anyMatch(test));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return add(fieldName, v -> !same(v, value));
    }

    /** Case has only INSENSITIVE, the one mode the app asks for. */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        // Lowercases with full Unicode rules. Realm's INSENSITIVE folds only Latin-1 letters, so
        // text in other scripts can match here and not in Realm.
        String lower = value.toLowerCase(Locale.ROOT);
        return add(fieldName, v -> v instanceof String && ((String) v).toLowerCase(Locale.ROOT).contains(lower));
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v instanceof Date && ((Date) v).compareTo(value) <= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v instanceof Date && ((Date) v).compareTo(value) >= 0);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, Objects::isNull);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, v -> {
            for (Integer value : values) {
                if (same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.add(new Group(not));
        not = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a beginGroup().");
        }
        Group group = groups.remove(groups.size() - 1);
        return add(group.compile());
    }

    public RealmQuery<E> or() {
        groups.get(groups.size() - 1).alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        not = true;
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        Field[] chain = path(clazz, fieldName);
        descriptors.add(rows -> {
            Set<List<Object>> seen = new LinkedHashSet<>();
            List<E> distinct = new ArrayList<>();
            for (E row : rows) {
                if (seen.add(values(row, chain))) {
                    distinct.add(row);
                }
            }
            return distinct;
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        descriptors.add(sorter(clazz, new String[] {fieldName}, new Sort[] {sortOrder}));
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only limits >= 1 are allowed.");
        }
        descriptors.add(rows -> rows.size() > limit ? new ArrayList<>(rows.subList(0, (int) limit)) : rows);
        return this;
    }

    // ---- running

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // Does not check that the Realm is still open. Realm's findAll throws
        // IllegalStateException once the Realm is closed or is used on another thread.
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup().");
        }
        Predicate<Object> condition = groups.get(0).compile();
        List<Descriptor<E>> steps = new ArrayList<>(descriptors);
        RealmResults<E> base = parent;
        RealmStore store = realm.store;
        return new RealmResults<>(realm, clazz, () -> {
            List<E> rows = base != null ? new ArrayList<>(base.snapshot()) : (List<E>) store.rows(clazz);
            rows.removeIf(condition.negate());
            for (Descriptor<E> step : steps) {
                rows = step.apply(rows);
            }
            return rows;
        });
    }

    public E findFirst() {
        List<E> rows = findAll().snapshot();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
