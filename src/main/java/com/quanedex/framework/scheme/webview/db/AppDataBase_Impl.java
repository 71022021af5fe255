/*
 * Opens the url_type database for Room. The open helper's delegate creates or drops the single
 * table, stores the identity hash, and checks on each open that the table on disk matches the
 * entity's columns. Once the database is open, its handle is kept and the invalidation tracker
 * watches url_type, so observers of that table learn of writes. urlTypeDao() builds one DAO
 * lazily, and clearAllTables() empties the table and compacts the file.
 */
package com.quanedex.framework.scheme.webview.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The Room database that AppDataBase declares, written as Room's compiler would generate it (the
 * other half of the checked-in UrlTypeDao_Impl): one table, url_type, as UrlTypeVO's @Entity says.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
    // Passed as both the current and the legacy hash; RoomOpenHelper compares it with the value
    // stored in room_master_table when the database opens.
    private static final String IDENTITY_HASH = "5b1c7f0e6a3d4c2b9e8f7a6d5c4b3a21";
    // urlMd5 is the primary key, so there is at most one row per URL hash, and no column accepts
    // null.
    private static final String CREATE_URL_TYPE = "CREATE TABLE IF NOT EXISTS `url_type` "
            + "(`urlMd5` TEXT NOT NULL, `type` TEXT NOT NULL, `length` INTEGER NOT NULL, PRIMARY KEY(`urlMd5`))";

    // volatile so that the unlocked read in urlTypeDao() sees a DAO that another thread has fully
    // built.
    private volatile UrlTypeDao _urlTypeDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate for schema version 1; RoomOpenHelper calls its methods while creating, opening
        // and validating the file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL(CREATE_URL_TYPE);
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the identity hash so that later opens can be checked against it; INSERT
                // OR REPLACE keeps a single row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only url_type is dropped; room_master_table stays.
                _db.execSQL("DROP TABLE IF EXISTS `url_type`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) callback.onCreate(_db);
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is set before the tracker and the registered callbacks run, since
                // both use the database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) callback.onOpen(_db);
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The expected columns: urlMd5 is key column 1, and 0 marks the other two as
                // outside the key.
                final HashMap<String, TableInfo.Column> _columns = new HashMap<>(3);
                _columns.put("urlMd5", new TableInfo.Column("urlMd5", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _expected = new TableInfo("url_type", _columns,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existing = TableInfo.read(_db, "url_type");
                // Any difference in a column's name, type, nullability or key position fails the
                // open, and the message shows both descriptions.
                if (!_expected.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "url_type(UrlTypeVO).\n Expected:\n"
                            + _expected + "\n Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Neither views nor shadow tables are declared; url_type is the only tracked table.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, java.util.Set<String>>(0), "url_type");
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread rejects calls made from the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `url_type`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint and then VACUUM shrink the file;
            // VACUUM is skipped while a transaction is still open, because SQLite refuses it
            // inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UrlTypeDao urlTypeDao() {
        // Double-checked locking: only the first callers take the lock, and once set the same DAO
        // is always returned.
        if (_urlTypeDao != null) {
            return _urlTypeDao;
        }
        synchronized (this) {
            if (_urlTypeDao == null) {
                _urlTypeDao = new UrlTypeDao_Impl(this);
            }
            return _urlTypeDao;
        }
    }
}
