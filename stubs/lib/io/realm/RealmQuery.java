/*
 * Stand-in for the Realm Java library's RealmQuery (io.realm): a chain of field conditions over
 * the objects of one model class in the in-process store. Fields are read by name through
 * reflection, and matching objects are returned in the order they were created.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /** Matches a String field; a null value matches only null fields. */
    public RealmQuery<E> equalTo(String fieldName, final String value, Case casing) {
        Field field = Realm.findField(clazz, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String");
        }
        final boolean ignoreCase = casing == Case.INSENSITIVE;
        return add(field, fieldValue -> {
            if (value == null || fieldValue == null) {
                return value == fieldValue;
            }
            return ignoreCase ? value.equalsIgnoreCase((String) fieldValue) : value.equals(fieldValue);
        });
    }

    /** Matches a String or byte[] field that is neither null nor empty. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        Field field = Realm.findField(clazz, fieldName);
        if (field.getType() != String.class && field.getType() != byte[].class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String or byte[]");
        }
        return add(field, fieldValue -> {
            if (fieldValue instanceof String) {
                return !((String) fieldValue).isEmpty();
            }
            return fieldValue instanceof byte[] && ((byte[]) fieldValue).length > 0;
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(Realm.findField(clazz, fieldName), fieldValue -> fieldValue == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(Realm.findField(clazz, fieldName), fieldValue -> fieldValue != null);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, find(Integer.MAX_VALUE));
    }

    /** Returns the first matching object, or null when none matches. */
    public E findFirst() {
        List<E> matches = find(1);
        return matches.isEmpty() ? null : matches.get(0);
    }

    private RealmQuery<E> add(Field field, Condition condition) {
        fields.add(field);
        conditions.add(condition);
        return this;
    }

    private List<E> find(int limit) {
        List<E> matches = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (E object : Realm.storedObjects(clazz)) {
                if (matchesAll(object)) {
                    matches.add(object);
                    if (matches.size() == limit) {
                        break;
                    }
                }
            }
        }
        return matches;
    }

    private boolean matchesAll(E object) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).matches(Realm.readField(object, fields.get(i)))) {
                return false;
            }
        }
        return true;
    }
}
