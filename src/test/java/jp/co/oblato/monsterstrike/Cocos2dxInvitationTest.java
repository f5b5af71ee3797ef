/*
 * Tests contact-based invitations: a phone number or mail address is picked from the device
 * contacts, then handed to an SMS composer or a mail app, or the engine is told no app is there.
 * The nested Contacts provider is registered under the contacts authority to answer lookups, and
 * FeaturesStart.installApp registers intent filters so the picker and composers resolve. Picker
 * and composer results are fed back with receiveResult, outcomes are read from start.engine's
 * text, and tearDown closes start after each test.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxInvitationTest {
    /**
     * Used both to grant the permission and as the permissions array in the denied result.
     */
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS};
    private FeaturesStart start;

    /** The device's contacts: a phone number in row 7, a mail address in row 8. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a cursor with the caller's projection; the single-value row fits only a
         * one-column projection, since MatrixCursor.addRow rejects a row whose length differs from
         * the column count. Any id other than 7 or 8 yields an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("7".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"09012345678"});
            } else if ("8".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"friend@example.com"});
            }
            return cursor;
        }
        /**
         * The remaining operations do nothing; the tests only query.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void aPickedContactReachesTheEngineAndTheSmsComposer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        FeaturesStart.installApp("com.android.contacts", pick);
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        FeaturesStart.installApp("com.android.mms", sms);
        start = new FeaturesStart();
        ShadowActivity game = shadowOf(start.game);

        Cocos2dxInvitation invitation = new Cocos2dxInvitation();
        FeaturesStart.idle();
        // With the permission granted the call returns 1 and, after the looper runs, starts the
        // picker; false asks for the Phone kind, while true in the next test asks for Email.
        assertEquals(1, invitation.StartPhoneSelectAtInvitateUser(false));
        FeaturesStart.idle();
        ShadowActivity.IntentForResult picker = game.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.intent.getData());
        // Returning row 7 makes the engine get the number read from the provider together with the
        // row id "7".
        game.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
        assertTrue(start.engine.text(), start.engine.text().contains(
                "engine: Cocos2dxInvitation.setInvitateSelectedUserData(\"09012345678\", \"7\")"));

        invitation.displaySMSComposerSheet("Invite", "Join me");
        FeaturesStart.idle();
        ShadowActivity.IntentForResult composer = game.getNextStartedActivityForResult();
        // The composer is addressed with smsto: plus the picked number and carries the body in the
        // sms_body extra; a cancelled result is reported as sendSMSResult(false).
        assertEquals(Uri.parse("smsto:09012345678"), composer.intent.getData());
        assertEquals("Join me", composer.intent.getStringExtra("sms_body"));
        game.receiveResult(composer.intent, Activity.RESULT_CANCELED, null);
        assertTrue(start.engine.text().contains("engine: Cocos2dxInvitation.sendSMSResult(false)"));
    }

    @Test
    public void aPickedMailAddressGetsTheMailerOrTheEngineHearsThereIsNone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        FeaturesStart.installApp("com.android.contacts", pick);
        start = new FeaturesStart();
        ShadowActivity game = shadowOf(start.game);

        Cocos2dxInvitation invitation = new Cocos2dxInvitation();
        FeaturesStart.idle();
        invitation.StartPhoneSelectAtInvitateUser(true);
        FeaturesStart.idle();
        ShadowActivity.IntentForResult picker = game.getNextStartedActivityForResult();
        assertEquals(ContactsContract.CommonDataKinds.Email.CONTENT_URI, picker.intent.getData());
        game.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "8")));

        // no SMS app on this device
        invitation.displaySMSComposerSheet("Invite", "Join me");
        FeaturesStart.idle();
        assertTrue(start.engine.text().contains("engine: Cocos2dxInvitation.noAppInvitateSelected()"));

        IntentFilter mailer = new IntentFilter(Intent.ACTION_SENDTO);
        mailer.addDataScheme("mailto");
        FeaturesStart.installApp("com.example.mail", mailer);
        // Once a mail app is installed the address is picked again, and displayMailComposerSheet
        // starts a plain activity, not one for a result, addressed mailto: with subject and body
        // as extras.
        invitation.StartPhoneSelectAtInvitateUser(true);
        FeaturesStart.idle();
        game.receiveResult(game.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "8")));
        invitation.displayMailComposerSheet("Invite", "Join me");
        FeaturesStart.idle();
        Intent mail = start.nextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("friend@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Invite", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deniedContactsCancelTheHeldSelection() {
        start = new FeaturesStart();
        ShadowActivity game = shadowOf(start.game);

        Cocos2dxInvitation invitation = new Cocos2dxInvitation();
        // Without the permission the call returns 0 and requests it with request code 0 instead of
        // opening the picker.
        assertEquals(0, invitation.StartPhoneSelectAtInvitateUser(true));
        FeaturesStart.idle();
        assertEquals(0, game.getLastRequestedPermission().requestCode);
        // After the denial the engine must hear that selection stopped, and the cancel call
        // exactly twice.
        start.game.onRequestPermissionsResult(0, CONTACTS, new int[]{PackageManager.PERMISSION_DENIED});

        String out = start.engine.text();
        assertTrue(out, out.contains("engine: Cocos2dxInvitation.setInvitateSelecting(false)"));
        // Counts matches: splitting with limit -1 keeps trailing empty pieces, so the count is
        // pieces minus one even when the text ends with a match; "aXbX" splits into a, b and an
        // empty piece, 3 pieces, 2 matches.
        assertEquals(out, 2, out.split("Cocos2dxInvitation.cancelInvitateSelected\\(\\)", -1).length - 1);
        // Drains every activity started for a result and checks none was the contacts picker.
        for (ShadowActivity.IntentForResult started; (started = game.getNextStartedActivityForResult()) != null; ) {
            assertFalse(Intent.ACTION_PICK.equals(started.intent.getAction()));
        }
    }

    @Test
    public void messagesGoToTheAppOrElseToItsStoreOrSite() {
        IntentFilter line = new IntentFilter(Intent.ACTION_VIEW);
        line.addDataScheme("line");
        FeaturesStart.installApp("jp.naver.line.android", line);
        start = new FeaturesStart();

        MonsterStrike.postMessageToLINE("Join[LF]me");
        assertEquals("line://msg/text/Join%0ame", start.nextStartedActivity().getData().toString());

        // With no app installed for this messenger, the call opens its web site instead.
        MonsterStrike.postMessageToWhatsApp("Join me");
        assertEquals("http://www.whatsapp.com/", start.nextStartedActivity().getDataString());

        // No app handles the first URL, so the second one is opened.
        MonsterStrike.requestStartStadium("stadium-ios://open", "https://stadium.example/app");
        assertEquals("https://stadium.example/app", start.nextStartedActivity().getDataString());
        // With nothing else installed, canOpenTwitter reports false.
        assertFalse(MonsterStrike.canOpenTwitter());
    }
}
