/*
 * Creates and opens a SQLite database with one purchases table, keyed by receipt id and holding
 * user id and status as text. The caller supplies the database name, cursor factory and version.
 * onCreate runs the create statement when the database is first made. onUpgrade only logs the
 * version change and leaves the existing table as it is.
 */
package jp.co.oblato.monsterstrike.amazon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MSAmazonSQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_TABLE = "purchases";
    public static final String COLUMN_RECEIPT_ID = "receipt_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_STATUS = "status";

    /**
     * receipt_id is the primary key, so a second row with the same receipt id is rejected, and
     * none of the three columns accepts null.
     */
    private static final String DATABASE_CREATE = "create table "
            + DATABASE_TABLE + "("
            + COLUMN_RECEIPT_ID + " text primary key not null, "
            + COLUMN_USER_ID + " text not null, "
            + COLUMN_STATUS + " text not null "
            + ");";

    public MSAmazonSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MSAmazonSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion
                        + " to " + newVersion);
    }
}
