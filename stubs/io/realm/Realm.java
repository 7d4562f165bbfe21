// Stand-in for Realm Java (its native library and bytecode transformer can't run on a JVM): an
// in-memory object database. Each configuration name is one store that lives as long as the
// process, and is upgraded by its migration when opened at a higher schema version. Writes happen
// only in a transaction, one at a time, and a transaction that throws is rolled back. Queries hand
// out the stored objects themselves (managed, as Realm's are), so changing one inside a
// transaction changes the store; insert stores a copy of an object that isn't stored yet, and
// insertOrUpdate also replaces the row with the same @PrimaryKey; results can delete their rows.
// Fields are read by name.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {
    private static final Map<String, Store> stores = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> fieldsByClass = new HashMap<>();
    private static final ExecutorService asyncWriter = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile RealmConfiguration defaultConfiguration;
    private static volatile boolean initialized;

    private final RealmConfiguration configuration;
    final Store store;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static void init(Context context) {
        initialized = true;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (!initialized || defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return open(defaultConfiguration);
    }

    private static Realm open(RealmConfiguration configuration) {
        synchronized (stores) {
            Store store = stores.get(configuration.name);
            if (store == null) {
                store = new Store(configuration.schemaVersion);
                stores.put(configuration.name, store);
            } else if (store.version < configuration.schemaVersion) {
                if (configuration.migration == null) {
                    throw new IllegalStateException("Migration is required for " + configuration.name);
                }
                configuration.migration.migrate(new DynamicRealm(store.schema), store.version, configuration.schemaVersion);
                store.version = configuration.schemaVersion;
            }
            store.openCount++;
            // Each call gives a new instance here, whereas Realm hands a thread its cached
            // instance and counts references to it.
            return new Realm(configuration, store);
        }
    }

    /** Nothing to compact in memory; it fails, as on a device, while the Realm is open. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        synchronized (stores) {
            Store store = stores.get(configuration.name);
            return store == null || store.openCount == 0;
        }
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (stores) {
            Store store = stores.get(configuration.name);
            if (store != null && store.openCount > 0) {
                throw new IllegalStateException("It's not allowed to delete the Realm '" + configuration.name
                        + "' while instances of it are open.");
            }
            stores.remove(configuration.name);
            return true;
        }
    }

    @Override
    public void close() {
        synchronized (stores) {
            if (closed) return;
            closed = true;
            store.openCount--;
        }
    }

    /**
     * Only closing is checked here; Realm also throws IllegalStateException when an instance is
     * used from a thread other than the one that opened it.
     */
    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed.");
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (store.writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.lock.lock();
        store.writer = Thread.currentThread();
        Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
        Map<RealmModel, Object[]> values = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> table : store.tables.entrySet()) {
            tables.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmModel row : table.getValue()) values.put(row, readAll(row));
        }
        try {
            transaction.execute(this);
        } catch (Throwable error) {
            store.tables.clear();
            store.tables.putAll(tables);
            for (Map.Entry<RealmModel, Object[]> row : values.entrySet()) writeAll(row.getKey(), row.getValue());
            throw error;
        } finally {
            store.writer = null;
            store.lock.unlock();
        }
    }

    /**
     * Runs the transaction on a background thread with its own instance; the callbacks come on
     * this thread's looper, unless this instance has been closed by then.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        Looper looper = Looper.myLooper();
        if (looper == null && (onSuccess != null || onError != null)) {
            throw new IllegalStateException("Callbacks need a thread with a Looper.");
        }
        final Handler handler = looper == null ? null : new Handler(looper);
        // Realm returns a RealmAsyncTask that can cancel the pending transaction; this stub
        // returns nothing and the work cannot be cancelled.
        asyncWriter.execute(() -> {
            Throwable failure = null;
            Realm realm = open(configuration);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable error) {
                failure = error;
            } finally {
                realm.close();
            }
            final Throwable error = failure;
            if (handler != null) handler.post(() -> {
                if (closed) return;
                if (error == null) {
                    if (onSuccess != null) onSuccess.onSuccess();
                } else if (onError != null) {
                    onError.onError(error);
                }
            });
        });
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) insert(object);
    }

    public void insert(RealmModel object) {
        List<RealmModel> table = writableTable(object);
        if (isStored(table, object)) return;
        Field key = primaryKey(object.getClass());
        if (key != null && find(table, key, read(key, object)) != null) {
            // Realm throws RealmPrimaryKeyConstraintException here rather than
            // IllegalArgumentException.
            throw new IllegalArgumentException("Primary key value already exists: " + read(key, object));
        }
        table.add(copy(object));
    }

    public void insertOrUpdate(RealmModel object) {
        List<RealmModel> table = writableTable(object);
        if (isStored(table, object)) return;
        Field key = primaryKey(object.getClass());
        RealmModel existing = key == null ? null : find(table, key, read(key, object));
        if (existing != null) {
            writeAll(existing, readAll(object));
        } else {
            table.add(copy(object));
        }
    }

    /** Removes these rows from their table; true when there were any. */
    boolean delete(Class<?> clazz, List<?> rows) {
        List<RealmModel> table = writableTable(clazz);
        for (Object row : rows) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == row) {
                    table.remove(i);
                    break;
                }
            }
        }
        return !rows.isEmpty();
    }

    private List<RealmModel> writableTable(RealmModel object) {
        return writableTable(object.getClass());
    }

    private List<RealmModel> writableTable(Class<?> clazz) {
        checkOpen();
        if (store.writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify a Realm outside of a write transaction.");
        }
        return store.table(clazz);
    }

    private static boolean isStored(List<RealmModel> table, RealmModel object) {
        for (RealmModel row : table) if (row == object) return true;
        return false;
    }

    private static RealmModel find(List<RealmModel> table, Field key, Object value) {
        for (RealmModel row : table) if (Objects.equals(read(key, row), value)) return row;
        return null;
    }

    private static RealmModel copy(RealmModel object) {
        try {
            Constructor<? extends RealmModel> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmModel copy = constructor.newInstance();
            writeAll(copy, readAll(object));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(object.getClass().getName() + " needs a no-argument constructor", e);
        }
    }

    // ---- fields by name, read by reflection ----

    static synchronized Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = fieldsByClass.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Fields marked with Realm's @Ignore annotation are still stored here, unlike
                    // Realm, which leaves them out.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || fields.containsKey(field.getName())) continue;
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
            fieldsByClass.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        Field field = fields(clazz).get(name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        return field;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz).values()) if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] readAll(RealmModel object) {
        Collection<Field> fields = fields(object.getClass()).values();
        Object[] values = new Object[fields.size()];
        int i = 0;
        for (Field field : fields) {
            Object value = read(field, object);
            values[i++] = value instanceof RealmList ? copyList((RealmList<?>) value) : value;
        }
        return values;
    }

    private static <T> RealmList<T> copyList(RealmList<T> list) {
        RealmList<T> copy = new RealmList<>();
        copy.addAll(list);
        return copy;
    }

    private static void writeAll(RealmModel object, Object[] values) {
        int i = 0;
        try {
            for (Field field : fields(object.getClass()).values()) field.set(object, values[i++]);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One named Realm: its rows per model class, in insertion order. */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
        final RealmSchema schema = new RealmSchema();
        long version;
        int openCount;
        volatile Thread writer;

        Store(long version) {
            this.version = version;
        }

        List<RealmModel> table(Class<?> clazz) {
            List<RealmModel> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }
    }
}
