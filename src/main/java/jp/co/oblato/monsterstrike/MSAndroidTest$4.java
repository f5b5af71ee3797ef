package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Reads every contact's id, lookup key and name and shows them as text over the overlay. Without
 * contacts read permission, the query throws SecurityException.
 */
class MSAndroidTest$4 implements Runnable
{
    @Override
    public final void run()
    {
        Activity activity = (Activity)MSAndroidTest.context;
        Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        StringBuilder builder = new StringBuilder();
        ContentResolver contentResolver = activity.getContentResolver();
        String[] columns = new String[]{
                Contacts._ID,
                Contacts.LOOKUP_KEY,
                Contacts.HAS_PHONE_NUMBER,
                Contacts.DISPLAY_NAME,
        };
        // With no selection and no sort order, all contacts come back in provider order.
        Cursor cursor = contentResolver.query(
                Contacts.CONTENT_URI,
                columns,
                null, null, null);

        // This positions the cursor before the first row, so the first moveToNext lands on row 0.
        cursor.moveToPosition(-1);
        while(cursor.moveToNext())
        {
            // Column indices follow the projection order: 0 _ID, 1 LOOKUP_KEY, 3 DISPLAY_NAME.
            // Index 2 is unread. Reordering the columns breaks these reads.
            int contactId = cursor.getInt(0);
            String lookUpKey = cursor.getString(1);
            String displayName = cursor.getString(3);

            LogUtil.d("contacts", "contactsId" + contactId);
            LogUtil.d("lookupKey", "lookupKey" + lookUpKey);
            LogUtil.d("displayName", "displayName" + displayName);

            // Fields are joined with no separator: id 12, key "ab", name "Ann" give "12abAnn".
            builder.append(contactId);
            builder.append(lookUpKey);
            builder.append(displayName);
            builder.append("\n");
        }
        cursor.close();

        int height = (int) (display.getHeight() * 0.015);
        MSAndroidTest.contactsText = new TextView(MSAndroidTest.context);
        MSAndroidTest.contactsText.setText(new String(builder));
        MSAndroidTest.contactsText.append(" addText");
        MSAndroidTest.contactsText.setPadding(0, height, 0, 0);

        // This is added on top of the layout's current children, and MSAndroidTest$3 removes it.
        MSAndroidTest.layout.addView(MSAndroidTest.contactsText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
    }
}
