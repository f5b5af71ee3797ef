/*
 * Creates and migrates the local SQLite database that holds usable beacons and registered regions,
 * at schema version 2.
 */
package com.quarelor.sdk.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarelor.sdk.utils.LogManager;

/**
 * SQLiteOpenHelperの実装です。
 */
public class BeaconSQLiteOpenHelper extends SQLiteOpenHelper {
    public BeaconSQLiteOpenHelper(Context context) {
        // The version passed here drives onUpgrade; raising it needs a matching case in the
        // migration loop.
        super(context, "3bitter.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogManager.v("create table start.");

        {
            StringBuilder sb = new StringBuilder();
            // A repeated uuid/major/minor triple replaces the old row instead of failing, and the
            // new row gets a fresh default created_at unless the insert supplies one.
            sb.append("CREATE TABLE IF NOT EXISTS usable_beacons(" +
                    "uuid TEXT NOT NULL, " +
                    "major INTEGER NOT NULL DEFAULT 0, " +
                    "minor INTEGER NOT NULL DEFAULT 0," +
                    "created_at TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    "UNIQUE(uuid, major, minor) ON CONFLICT REPLACE);");
            db.execSQL(sb.toString());
        }

        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS regions(");
            // Inserting an existing region_id replaces that whole row.
            sb.append("region_id TEXT PRIMARY KEY ON CONFLICT REPLACE, ");
            sb.append("uuid TEXT NOT NULL, ");
            sb.append("register_time TEXT NOT NULL, ");
            sb.append("last_updated TEXT NOT NULL,");
            sb.append("region_type INTEGER DEFAULT 0,");
            sb.append("managed_region_type INTEGER DEFAULT 0,");
            // beacon_type is created directly here, so a fresh install never runs the version 2
            // migration.
            sb.append("beacon_type INTEGER DEFAULT 0");
            sb.append(");");
            db.execSQL(sb.toString());
        }

        LogManager.v("create table end.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= newVersion) {
            return;
        }
        // Walks every version from oldVersion through newVersion inclusive, and case n holds the
        // step that brings the schema to version n. For example, 1 to 2 visits 1, which has no
        // step, and then 2, which adds beacon_type.
        int version = oldVersion;
        while (version <= newVersion) {
            switch (version) {
                case 2:
                    LogManager.v("database update to 2 from 1.");
                    StringBuilder sb = new StringBuilder();
                    sb.append("ALTER TABLE regions ADD beacon_type INTEGER DEFAULT 0;");
                    db.execSQL(sb.toString());
                    break;
            }
            version++;
        }
    }
}
