// Stand-in for Realm Java: a query over one model class of a Realm, or over earlier results.
// Conditions are ANDed; numbers compare by value whatever their boxed type; between is inclusive;
// distinct keeps the first row of each value.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class RealmQuery<E> {
    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> source;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private Field distinct;

    RealmQuery(Realm realm, Class<E> clazz, List<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fields.add(Realm.field(clazz, fieldName));
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> value == null ? v == null : v instanceof Number && compare((Number) v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> value == null ? v == null : v instanceof Number && compare((Number) v, value) == 0);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> between(String fieldName, int from, int to) {
        return between(fieldName, (long) from, (long) to);
    }

    public RealmQuery<E> between(String fieldName, long from, long to) {
        // Realm throws for a field that is not numeric; here such a field simply matches no row.
        return add(fieldName, v -> v instanceof Number && compare((Number) v, from) >= 0 && compare((Number) v, to) <= 0);
    }

    public RealmQuery<E> distinct(String fieldName) {
        distinct = Realm.field(clazz, fieldName);
        return this;
    }

    private static int compare(Number value, long bound) {
        if (value instanceof Double || value instanceof Float) return Double.compare(value.doubleValue(), bound);
        return Long.compare(value.longValue(), bound);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        realm.store.lock.lock();
        try {
            List<E> rows = source != null ? source : (List<E>) realm.store.table(clazz);
            Set<Object> seen = new HashSet<>();
            rows:
            for (E row : rows) {
                for (int i = 0; i < conditions.size(); i++) {
                    if (!conditions.get(i).matches(Realm.read(fields.get(i), row))) continue rows;
                }
                if (distinct == null || seen.add(Realm.read(distinct, row))) found.add(row);
            }
        } finally {
            realm.store.lock.unlock();
        }
        // These results are a list fixed at this moment, whereas Realm's results are live and
        // follow later changes to the Realm.
        return new RealmResults<>(realm, clazz, found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return findAll().size();
    }

    /** A Long over integer fields, a Double over floating-point ones; nulls are skipped. */
    public Number sum(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Class<?> type = field.getType();
        boolean floating = type == double.class || type == float.class || type == Double.class || type == Float.class;
        long longSum = 0;
        double doubleSum = 0;
        for (E row : findAll()) {
            Object value = Realm.read(field, row);
            if (value == null) continue;
            // Realm rejects a field that isn't numeric before summing; here one is caught only
            // when a row holds a non-null value, so over no such rows any field sums to 0.
            if (!(value instanceof Number)) throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
            longSum += ((Number) value).longValue();
            doubleSum += ((Number) value).doubleValue();
        }
        return floating ? (Number) doubleSum : (Number) longSum;
    }
}
