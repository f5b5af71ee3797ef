/*
 * Reads the usable_beacons table through a Dao and turns each row into an immutable UsableBeacon
 * with one shared row mapper. Every call queries the table again; nothing is cached.
 */
package com.quarelor.sdk;

import android.content.Context;
import android.database.Cursor;

import com.quarelor.sdk.data.db.Dao;
import com.quarelor.sdk.data.db.DaoImpl;

import java.util.List;

/**
 * 端末に保存された利用可能なビーコン(usable_beacons テーブル)を管理します。
 */
public class UsableBeaconManager {

    private final Dao dao;

    /**
     * Holds no state, so one static instance serves all managers. getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing.
     */
    private static final Dao.RowMapper<UsableBeacon> usableBeaconRowMapper = new Dao.RowMapper<UsableBeacon>() {
        @Override
        public UsableBeacon mapRow(Cursor cursor, int rowNum) {
            // The id is the row's 1-based position from rowNum, not a stored column, so an id
            // follows the row's place in the result.
            return new UsableBeacon(
                rowNum,
                cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
                cursor.getInt(cursor.getColumnIndexOrThrow("major")),
                cursor.getInt(cursor.getColumnIndexOrThrow("minor"))
            );
        }
    };

    public UsableBeaconManager(Context context) {
        this.dao = new DaoImpl(context);
    }

    public List<UsableBeacon> getUsableBeacons() {
        return dao.queryAll("usable_beacons", usableBeaconRowMapper);
    }

    public int getBeaconCount() {
        // Loads and maps every row only to count them.
        return getUsableBeacons().size();
    }

    /**
     * Its constructor is package-private, so code outside this package gets beacons only from the
     * manager's queries.
     */
    public static class UsableBeacon {
        private final int id;
        private final String uuid;
        private final int major;
        private final int minor;

        UsableBeacon(int id, String uuid, int major, int minor) {
            this.id = id;
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
        }

        public int getId() {
            return id;
        }

        public String getUuid() {
            return uuid;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }
    }
}
