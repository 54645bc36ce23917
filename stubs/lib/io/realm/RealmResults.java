/*
 * Stand-in for the Realm Java library's RealmResults (io.realm): a read-only snapshot list of the
 * objects a RealmQuery matched, which can be sorted by a field into a new result list.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Class<E> clazz, List<E> items) {
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Returns the results ordered by the field's value ascending, with nulls first. */
    public RealmResults<E> sort(String fieldName) {
        final Field field = Realm.findField(clazz, fieldName);
        if (!field.getType().isPrimitive() && !Comparable.class.isAssignableFrom(field.getType())) {
            throw new IllegalArgumentException("Field '" + fieldName + "' cannot be sorted");
        }
        List<E> sorted = new ArrayList<>(items);
        synchronized (Realm.LOCK) {
            Collections.sort(sorted, (a, b) ->
                    compareValues(Realm.readField(a, field), Realm.readField(b, field)));
        }
        return new RealmResults<>(clazz, sorted);
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
