/*
 * Declares the SDK's database operations by table name: insert, filtered query, delete and
 * whole-table read. Query results are turned into objects by a RowMapper the caller supplies.
 */
package com.quarelor.sdk.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * SDKのデータベースへのアクセス。
 */
public interface Dao {

    long insert(String tableName, ContentValues values);

    <T> List<T> query(String table, String where, String[] selectionArgs, RowMapper<T> rowMapper);

    int delete(String table, String where, String[] selectionArgs);

    <T> List<T> queryAll(String table, RowMapper<T> mapper);

    /**
     * カーソルの現在行を一つのオブジェクトにします。rowNum は1から数えた行番号です。
     */
    interface RowMapper<T> {
        /**
         * Called with the cursor on the row to map. UsableBeaconManager uses rowNum as a beacon's
         * id.
         */
        T mapRow(Cursor cursor, int rowNum);
    }
}
