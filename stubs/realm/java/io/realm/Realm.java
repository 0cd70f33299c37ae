// Stand-in for Realm's io.realm.Realm: Realm's native library does not load on this JVM. Objects
// are kept in memory, one store per database file path, by their @PrimaryKey.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm implements Closeable {

    /** The body of a write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    static Context applicationContext;
    private static final Map<String, Store> STORES = new HashMap<>();

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Opens the store of the configuration's file. A store written with an older schema version is
     * first brought up to date by the configuration's migration.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        String path = new File(applicationContext.getFilesDir(), configuration.name).getAbsolutePath();
        Store store = STORES.get(path);
        if (store == null) {
            store = new Store(configuration.schemaVersion);
            STORES.put(path, store);
        } else if (store.version > configuration.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                    + " is less than last set version " + store.version + ".");
        } else if (store.version < configuration.schemaVersion) {
            if (configuration.migration == null) {
                throw new IllegalStateException("Migration is required from version " + store.version
                        + " to " + configuration.schemaVersion + ", but no migration was given.");
            }
            configuration.migration.migrate(new DynamicRealm(store.schema), store.version, configuration.schemaVersion);
            store.version = configuration.schemaVersion;
        }
        return new Realm(store);
    }

    /**
     * Runs the transaction; when it throws, every change it made is undone and the error passed on.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (store.journal != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.journal = copyOf(store.tables);
        try {
            transaction.execute(this);
            store.journal = null;
        } catch (RuntimeException | Error e) {
            store.tables = store.journal;
            store.journal = null;
            throw e;
        }
    }

    /**
     * Stores a copy of the object, replacing the one with the same primary key, and returns the
     * stored copy.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        E copy = RealmObject.copy(object);
        table(object.getClass()).put(RealmObject.primaryKey(object), copy);
        return copy;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    @Override
    public void close() {
        closed = true;
    }

    LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        store.schema.register(clazz);
        return store.tables.computeIfAbsent(clazz.getSimpleName(), name -> new LinkedHashMap<>());
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (store.journal == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private static Map<String, LinkedHashMap<Object, RealmObject>> copyOf(Map<String, LinkedHashMap<Object, RealmObject>> tables) {
        Map<String, LinkedHashMap<Object, RealmObject>> copy = new HashMap<>();
        tables.forEach((name, rows) -> copy.put(name, new LinkedHashMap<>(rows)));
        return copy;
    }

    /** The contents of one database file. */
    private static final class Store {
        long version;
        final RealmSchema schema = new RealmSchema();
        Map<String, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
        // the tables as they were when the open write transaction began
        Map<String, LinkedHashMap<Object, RealmObject>> journal;

        Store(long version) {
            this.version = version;
        }
    }
}
