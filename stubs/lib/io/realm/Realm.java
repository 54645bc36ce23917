/*
 * Stand-in for the Realm Java library (io.realm): an in-process object store shared by every Realm
 * instance in the JVM. Objects are kept in memory per model class. A write transaction snapshots
 * every stored object's field values and the object lists, so cancelling it restores them.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /** Guards all static state below; queries and results take it while reading fields. */
    static final Object LOCK = new Object();

    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();

    private static boolean initialized;
    private static RealmConfiguration defaultConfiguration;
    /** Schema version the store was last opened with, or null before the first open. */

    /** The instance whose write transaction is open, or null. */
    private static Realm transactionOwner;
    private static Map<Class<?>, List<RealmObject>> savedLists;
    private static Map<RealmObject, Object[]> savedFields;

    /** Instance fields per model class, cached so snapshots and restores use the same order. */
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    private Realm() {
    }

    /**
     * Marks the library as initialised. The store lives in memory, so the context is not used.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            initialized = true;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (LOCK) {
            defaultConfiguration = configuration;
        }
    }

    /**
     * Opens the shared store. This store lives as long as the process and holds one schema, so
     * the configuration's schema version and migration setting have nothing to act on.
     */
    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            if (!initialized) {
                throw new IllegalStateException("Call Realm.init(Context) before opening a Realm");
            }
            return new Realm();
        }
    }

    public void beginTransaction() {
        synchronized (LOCK) {
            if (transactionOwner != null) {
                throw new IllegalStateException("A write transaction is already open");
            }
            savedLists = new HashMap<>();
            savedFields = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : STORE.entrySet()) {
                savedLists.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue()) {
                    savedFields.put(object, readAllFields(object));
                }
            }
            transactionOwner = this;
        }
    }

    public void commitTransaction() {
        synchronized (LOCK) {
            requireTransaction();
            endTransaction();
        }
    }

    public void cancelTransaction() {
        synchronized (LOCK) {
            requireTransaction();
            for (Map.Entry<RealmObject, Object[]> entry : savedFields.entrySet()) {
                writeAllFields(entry.getKey(), entry.getValue());
            }
            STORE.clear();
            STORE.putAll(savedLists);
            endTransaction();
        }
    }

    public void deleteAll() {
        synchronized (LOCK) {
            requireTransaction();
            STORE.clear();
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        synchronized (LOCK) {
            requireTransaction();
            E object;
            try {
                Constructor<E> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                object = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create an object of " + clazz.getName(), e);
            }
            List<RealmObject> objects = STORE.get(clazz);
            if (objects == null) {
                objects = new ArrayList<>();
                STORE.put(clazz, objects);
            }
            objects.add(object);
            return object;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    private void requireTransaction() {
        if (transactionOwner != this) {
            throw new IllegalStateException("This Realm has no open write transaction");
        }
    }

    private static void endTransaction() {
        transactionOwner = null;
        savedLists = null;
        savedFields = null;
    }

    /** The live list of stored objects of a class; callers must hold LOCK and not modify it. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> storedObjects(Class<E> clazz) {
        List<RealmObject> objects = STORE.get(clazz);
        return objects == null ? new ArrayList<E>() : (List<E>) (List<?>) objects;
    }

    /** Finds an instance field by name in the class or its superclasses below RealmObject. */
    static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // keep looking in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getName());
    }

    static Object readField(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field " + field.getName(), e);
        }
    }

    private static List<Field> instanceFields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        FIELDS.put(clazz, fields);
        return fields;
    }

    private static Object[] readAllFields(RealmObject object) {
        List<Field> fields = instanceFields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readField(object, fields.get(i));
        }
        return values;
    }

    private static void writeAllFields(RealmObject object, Object[] values) {
        List<Field> fields = instanceFields(object.getClass());
        for (int i = 0; i < values.length; i++) {
            try {
                fields.get(i).set(object, values[i]);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot restore field " + fields.get(i).getName(), e);
            }
        }
    }
}
