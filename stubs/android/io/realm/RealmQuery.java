// In-memory stand-in for Realm, which can't run on the JVM: a query over the rows of one model class,
// matched and sorted by reading the model's fields by reflection each time it runs.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Stored rows are checked on every run call against all equalTo conditions, which are joined by
 * AND and compared with Objects.equals, and the matches are then sorted. This means findFirst and
 * each RealmResults read scan the whole store, whereas real Realm runs queries in its native
 * engine.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<RealmObject> rows;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz, List<RealmObject> rows) {
        this.clazz = clazz;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = Realm.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    /** The results are live: each read runs this query again. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> run() {
        List<E> found = new ArrayList<>();
        for (RealmObject row : rows) {
            boolean matches = true;
            for (int i = 0; i < fields.size() && matches; i++) {
                matches = Objects.equals(Realm.value(fields.get(i), row), values.get(i));
            }
            if (matches) {
                found.add(clazz.cast(row));
            }
        }
        if (sortField != null) {
            Comparator<E> order = (a, b) -> compare(Realm.value(sortField, a), Realm.value(sortField, b));
            found.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }
}
