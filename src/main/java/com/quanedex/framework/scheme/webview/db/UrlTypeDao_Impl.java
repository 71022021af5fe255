/*
 * Implements UrlTypeDao over the url_type table, which holds a type string and a length for each
 * urlMd5 key. Writes run through prebuilt insert and update adapters inside a transaction. Reads
 * borrow a pooled statement, read the first column of the first row, then close the cursor and
 * release the statement.
 */
package com.quanedex.framework.scheme.webview.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UrlTypeDao_Impl implements UrlTypeDao {
    private final RoomDatabase __db;

    // Uses INSERT OR IGNORE, so a row that breaks a table constraint is skipped without an error.
    private final EntityInsertionAdapter<UrlTypeVO> __insertionAdapterOfUrlTypeVO;

    private final EntityDeletionOrUpdateAdapter<UrlTypeVO> __updateAdapterOfUrlTypeVO;

    public UrlTypeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUrlTypeVO = new EntityInsertionAdapter<UrlTypeVO>(__db) {
            @Override
            public String createQuery() {
                // Column order matches the bind indexes 1 to 3 below.
                return "INSERT OR IGNORE INTO `url_type` (`urlMd5`,`type`,`length`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UrlTypeVO value) {
                // Null strings are bound as SQL NULL rather than passed to bindString.
                if (value.getUrlMd5() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUrlMd5());
                }
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                // length is a primitive long, so it is always bound and needs no null check.
                stmt.bindLong(3, value.getLength());
            }
        };
        this.__updateAdapterOfUrlTypeVO = new EntityDeletionOrUpdateAdapter<UrlTypeVO>(__db) {
            @Override
            public String createQuery() {
                // The WHERE key is the row's urlMd5, so an update rewrites the type and length of
                // the row with the same hash.
                return "UPDATE OR ABORT `url_type` SET `urlMd5` = ?,`type` = ?,`length` = ? WHERE `urlMd5` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UrlTypeVO value) {
                if (value.getUrlMd5() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUrlMd5());
                }
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                stmt.bindLong(3, value.getLength());
                // The fourth placeholder repeats urlMd5 for the WHERE clause, so this update can
                // never move a row to a different key.
                if (value.getUrlMd5() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrlMd5());
                }
            }
        };
    }

    @Override
    public void insert(UrlTypeVO item) {
        __db.assertNotSuspendingTransaction();
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUrlTypeVO.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void setStatus(UrlTypeVO item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // When no row has this hash, the update changes nothing and no row is created, so
            // insert must run first.
            __updateAdapterOfUrlTypeVO.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public String getType(String urlMd5) {
        final String _sql = "select type from url_type where urlMd5=?";
        // The pooled statement has one argument slot and must be released, which the finally block
        // does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (urlMd5 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, urlMd5);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            // Only the first row is read; an unknown hash returns null.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long getLength(String urlMd5) {
        final String _sql = "select length from url_type where urlMd5=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (urlMd5 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, urlMd5);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                // A missing row yields 0, so it cannot be told apart from a stored length of 0.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
