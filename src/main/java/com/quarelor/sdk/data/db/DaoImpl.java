/*
 * Wraps the helper's database in synchronized insert, query and delete calls. Each call opens the
 * database, does one operation and closes it again. Query rows become objects through a
 * caller-supplied RowMapper applied by mapCursor.
 */
package com.quarelor.sdk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DaoImpl implements Dao {

    private final BeaconSQLiteOpenHelper dbHelper;

    public DaoImpl(Context context) {
        // The helper keeps the application context rather than the context passed in.
        dbHelper = new BeaconSQLiteOpenHelper(context.getApplicationContext());
        dbHelper.getWritableDatabase(); // to create sqlite database and tables.
    }

    /**
     * A null or empty cursor gives an immutable empty list. The mapper gets a row counter starting
     * at 1, and the cursor is always closed.
     */
    private static <T> List<T> mapCursor(Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return Collections.emptyList();
        }
        try {
            if (cursor.getCount() == 0) {
                return Collections.emptyList();
            }
            // The do-while maps the current row before advancing, so the cursor must first be
            // placed on row one.
            cursor.moveToFirst();
            List<T> list = new ArrayList<>();
            int i = 1;
            do {
                list.add(mapper.mapRow(cursor, i++));
            } while (cursor.moveToNext());

            return list;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized long insert(String tableName, ContentValues values) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            // insertOrThrow throws on a constraint failure instead of returning -1; the finally
            // block still closes the database.
            return database.insertOrThrow(tableName, null, values);
        } finally {
            if (database.isOpen()) {
                database.close();
            }
        }
    }

    @Override
    public synchronized <T> List<T> query(String table, String where, String[] selectionArgs, RowMapper<T> rowMapper) {
        SQLiteDatabase database = getReadableDatabase();
        try {

            return mapCursor(
                    database.query(table, null, where, selectionArgs, null, null, null),
                    rowMapper
            );
        } finally {
            database.close();
        }
    }

    @Override
    public synchronized int delete(String table, String where, String[] selectionArgs) {
        // Without bound arguments nothing is deleted and -1 is returned, which tells this case
        // apart from zero rows deleted.
        if (selectionArgs == null || selectionArgs.length == 0) {
            return -1;
        }

        SQLiteDatabase database = getWritableDatabase();
        try {
            return database.delete(table, where, selectionArgs);
        } finally {
            if (database.isOpen()) {
                database.close();
            }
        }
    }

    @Override
    public synchronized <T> List<T> queryAll(String table, RowMapper<T> mapper) {
        return query(table, null, null, mapper);
    }

    /**
     * Both accessors synchronize on this object; the lock is reentrant, so the synchronized
     * methods above can call them.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }
}
