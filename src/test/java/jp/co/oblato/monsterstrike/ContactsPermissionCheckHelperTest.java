/*
 * Checks ContactsPermissionCheckHelper's status as the contacts permission is granted or denied.
 * The status reads 0 right after contactsPermissionCheckStart and moves on once posted work runs
 * or the permission answer arrives: 1 when granted, 2 when denied, and the denial also makes the
 * engine cancel the invitation selection.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsPermissionCheckHelperTest {
    private FeaturesStart start;

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void grantedContactsCheckTurnsOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start = new FeaturesStart();
        assertTrue(MonsterStrike.isReadContactsPermission());

        ContactsPermissionCheckHelper.contactsPermissionCheckStart();
        assertEquals(0, ContactsPermissionCheckHelper.getCheckStatus());
        FeaturesStart.idle();
        assertEquals(1, ContactsPermissionCheckHelper.getCheckStatus());
    }

    @Test
    public void deniedContactsCheckTurnsOff() {
        start = new FeaturesStart();

        ContactsPermissionCheckHelper.contactsPermissionCheckStart();
        FeaturesStart.idle();
        assertEquals(0, ContactsPermissionCheckHelper.getCheckStatus());
        // The helper asks with request code 1, and the denial is sent back under that same code.
        assertEquals(1, shadowOf(start.game).getLastRequestedPermission().requestCode);
        start.game.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(2, ContactsPermissionCheckHelper.getCheckStatus());
        assertTrue(start.engine.text().contains("engine: Cocos2dxInvitation.cancelInvitateSelected()"));
    }
}
