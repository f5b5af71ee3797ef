/*
 * One test follows the post-notifications permission through MonsterStrikePermissionsDispatcher:
 * the request moves the static MonsterStrike.postNotificationStatus to SELECTING, and a denial
 * becomes DENIED or NEVER_ASK_AGAIN depending on whether the system would still show a rationale.
 * Once the status is NEVER_ASK_AGAIN, further requests leave it unchanged.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonsterStrikePermissionsDispatcherTest {
    private static final String[] NOTIFICATIONS = MonsterStrikePermissionsDispatcher.postNotificationsPermissions;
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private FeaturesStart start;

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void notificationDenialIsPlainOrNeverAskAgain() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications start disabled, so a request is needed.
        shadowOf(nm).setNotificationsEnabled(false);
        start = new FeaturesStart();

        // The status is static and outlives a test, so it is reset to UNKNOWN before the first
        // request.
        MonsterStrike.postNotificationStatus = MonsterStrike.PERMISSION_UNKNOWN;
        MonsterStrike.requestPostNotificationsPermission();
        assertEquals(MonsterStrike.PERMISSION_SELECTING, MonsterStrike.postNotificationStatus);
        assertEquals(4, shadowOf(start.game).getLastRequestedPermission().requestCode);
        // While the rationale flag is true, a denial only counts as a plain DENIED.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        start.game.onRequestPermissionsResult(4, NOTIFICATIONS, DENIED);
        assertEquals(MonsterStrike.PERMISSION_DENIED, MonsterStrike.postNotificationStatus);

        MonsterStrike.requestPostNotificationsPermission();
        // A denial with the rationale flag false, after an earlier denial, is read as "never ask
        // again".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
        start.game.onRequestPermissionsResult(4, NOTIFICATIONS, DENIED);
        assertEquals(MonsterStrike.PERMISSION_NEVER_ASK_AGAIN, MonsterStrike.postNotificationStatus);

        // never asked again
        MonsterStrike.requestPostNotificationsPermission();
        assertEquals(MonsterStrike.PERMISSION_NEVER_ASK_AGAIN, MonsterStrike.postNotificationStatus);
    }
}
