// In-memory stand-in for Realm, which can't run on the JVM: each configuration name keeps its rows
// in a static per-process store; write transactions are serialized across threads.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new ConcurrentHashMap<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> store;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Map<Class<?>, List<RealmObject>> store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        // Returns a new instance on each call, all sharing one store per configuration name,
        // whereas Realm hands back the thread's cached, reference-counted instance.
        return new Realm(STORES.computeIfAbsent(defaultConfiguration.name, k -> new ConcurrentHashMap<>()));
    }

    /** Runs the transaction while holding the write lock; a failure is rethrown (nothing is rolled back). */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        WRITE_LOCK.lock();
        try {
            // Rows change as soon as the transaction touches them, and other instances see them at
            // once, unlike Realm, where changes appear only after commit.
            transaction.execute(this);
        } finally {
            WRITE_LOCK.unlock();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz, rows(clazz));
    }

    /**
     * Neither createObject checks for a write transaction, a closed instance or a class that needs
     * a primary key, all of which Realm rejects with an exception.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object = newInstance(clazz);
        rows(clazz).add(object);
        return object;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = primaryKey(clazz);
        if (findByKey(rows(clazz), key, primaryKeyValue) != null) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + primaryKeyValue);
        }
        E object = newInstance(clazz);
        try {
            key.set(object, primaryKeyValue);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        rows(clazz).add(object);
        return object;
    }

    /** A managed object is returned as it is; another one is added, unless its primary key is taken. */
    public <E extends RealmObject> E copyToRealm(E object) {
        // Keeps the given object itself as the row, so later changes to it reach the store; Realm
        // stores a copy and returns a new managed object.
        List<RealmObject> rows = rows(object.getClass());
        if (!rows.contains(object)) {
            Field key = primaryKey(object.getClass());
            if (key != null && findByKey(rows, key, value(key, object)) != null) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + value(key, object));
            }
            rows.add(object);
        }
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> copied = new ArrayList<>();
        for (E object : objects) {
            copied.add(copyToRealm(object));
        }
        return copied;
    }

    /**
     * A managed object is returned as it is; another one replaces the row with its primary key, or is added.
     * A class without a primary key can't be updated, as with Realm.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        List<RealmObject> rows = rows(object.getClass());
        if (!rows.contains(object)) {
            RealmObject existing = findByKey(rows, key, value(key, object));
            if (existing != null) {
                // Swaps in the given object as the row, whereas Realm updates the existing row's
                // fields from it and returns a managed object.
                rows.set(rows.indexOf(existing), object);
            } else {
                rows.add(object);
            }
        }
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copied = new ArrayList<>();
        for (E object : objects) {
            copied.add(copyToRealmOrUpdate(object));
        }
        return copied;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        rows(clazz).clear();
    }

    /** After this the instance can't be used, as with Realm; the store and other instances are kept. */
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** Every instance reads the one in-memory store, so it is always up to date. */
    public void refresh() {
    }

    static void remove(RealmObject object) {
        for (Map<Class<?>, List<RealmObject>> store : STORES.values()) {
            List<RealmObject> rows = store.get(object.getClass());
            if (rows != null) {
                rows.remove(object);
            }
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' not found in class " + clazz.getSimpleName());
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<RealmObject> rows(Class<?> clazz) {
        return store.computeIfAbsent(clazz, k -> new CopyOnWriteArrayList<>());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static RealmObject findByKey(List<RealmObject> rows, Field key, Object keyValue) {
        for (RealmObject row : rows) {
            if (Objects.equals(value(key, row), keyValue)) {
                return row;
            }
        }
        return null;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getSimpleName(), e);
        }
    }
}
