/*
 * Backs Amazon in-app purchases with a SQLite table of receipt id, user id and status. takeReceipt
 * decides whether a store receipt becomes the current one in the public fields, and setFulfilled
 * later marks that current receipt as delivered, so it has to follow a successful takeReceipt.
 * Statuses are stored as text and read back with valueOf.
 */
package jp.co.oblato.monsterstrike.amazon;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import jp.co.oblato.monsterstrike.LogUtil;

/**
 * Holds the receipt that is being handed to the game, and records each receipt with its status in
 * the "purchases" table, so that a fulfilled receipt is not handed over twice.
 */
public class MSAmazonIapManager {
    private static final String DATABASE_NAME = "amazon_purchases.db";
    private static final String DATABASE_TABLE = "purchases";

    private final MSAmazonSQLiteHelper dbHelper;

    /**
     * The three public fields are set together, only by a successful takeReceipt; originalParam
     * holds the store user id.
     */
    public Receipt receipt;
    public String originalParam;
    public String receiptId;

    public MSAmazonIapManager(Activity activity) {
        dbHelper = new MSAmazonSQLiteHelper(activity, DATABASE_NAME, null, 1);
    }

    /**
     * Takes a receipt of the store as the current one. A canceled receipt, or one already
     * fulfilled (whose fulfillment is sent again), is not taken.
     */
    public boolean takeReceipt(Receipt newReceipt, UserData userData) {
        if (newReceipt.isCanceled()) {
            // A canceled receipt is still recorded, as UNAVAILABLE, replacing any earlier row for
            // that id.
            savePurchase(newReceipt.getReceiptId(), userData.getUserId(), PurchaseDataSource.PurchaseStatus.UNAVAILABLE);
            return false;
        }
        // A receipt never seen before has no row, gives null here, and is taken.
        if (getPurchaseStatus(newReceipt.getReceiptId()) == PurchaseDataSource.PurchaseStatus.FULFILLED) {
            LogUtil.d("InAppPurchase", "already fulfilled: " + newReceipt.getReceiptId());
            PurchasingService.notifyFulfillment(newReceipt.getReceiptId(), FulfillmentResult.FULFILLED);
            // The public fields are left untouched, so the previous current receipt stays.
            return false;
        }
        // Recorded as PAID first; a receipt seen again before setFulfilled is still PAID, not
        // FULFILLED, and so is taken again.
        savePurchase(newReceipt.getReceiptId(), userData.getUserId(), PurchaseDataSource.PurchaseStatus.PAID);
        receipt = newReceipt;
        receiptId = newReceipt.getReceiptId();
        originalParam = userData.getUserId();
        return true;
    }

    // 通知済みの記録
    public void setFulfilled() {
        ContentValues values = new ContentValues();
        values.put(MSAmazonSQLiteHelper.COLUMN_STATUS, PurchaseDataSource.PurchaseStatus.FULFILLED.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Changes only the row of the current receiptId; with no matching row nothing changes.
        db.update(DATABASE_TABLE, values, MSAmazonSQLiteHelper.COLUMN_RECEIPT_ID + " = ?", new String[] { receiptId });
    }

    private void savePurchase(String id, String userId, PurchaseDataSource.PurchaseStatus status) {
        ContentValues values = new ContentValues();
        values.put(MSAmazonSQLiteHelper.COLUMN_RECEIPT_ID, id);
        values.put(MSAmazonSQLiteHelper.COLUMN_USER_ID, userId);
        values.put(MSAmazonSQLiteHelper.COLUMN_STATUS, status.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // On a constraint conflict the old row is replaced instead of the insert failing.
        db.insertWithOnConflict(DATABASE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private PurchaseDataSource.PurchaseStatus getPurchaseStatus(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DATABASE_TABLE, new String[] { MSAmazonSQLiteHelper.COLUMN_STATUS },
                MSAmazonSQLiteHelper.COLUMN_RECEIPT_ID + " = ?", new String[] { id }, null, null, null);
        try {
            // No row for the id gives null, which takeReceipt treats as not fulfilled.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column 0 is the single status column asked for; valueOf expects the text written by
            // savePurchase and setFulfilled.
            return PurchaseDataSource.PurchaseStatus.valueOf(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }
}
