/*
 * Tests of Google Play Games sign-in through MonsterStrike: with an account on the device,
 * gameServicesSignIn signs in, records the sign-in in shared preferences, and showAchievements
 * opens the achievements screen with request code 5001. Without an account, sign-in fails and that
 * screen never opens. Sign-in is asynchronous, so each step idles before the status is checked.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesSignInTest {
    private FeaturesStart start;

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void signInWithTheDevicesAccountUnlocksAndShowsAchievements() {
        // The account is added before the game starts so the sign-in can find it.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("striker@example.com", "com.google"));
        start = new FeaturesStart();
        // the silent sign-in at resume finds no earlier sign-in
        assertFalse(MonsterStrike.getGooglePlayLoginStatus());

        MonsterStrike.gameServicesSignIn();
        FeaturesStart.idle();
        assertTrue(MonsterStrike.getGooglePlayLoginStatus());
        // The login account is the part of the account name before the "@".
        assertEquals("striker", MonsterStrike.getGooglePlayLoginAccount());
        // A successful sign-in stores 1 under KEY_SIGN_IN_APP.
        assertEquals(1, start.game.getSharedPreferences("GAMEHELPER_APP_SHARED_PREFS", Context.MODE_PRIVATE)
                .getInt("KEY_SIGN_IN_APP", 0));

        MonsterStrike.updateAchievements("CgkI_first_clear");
        MonsterStrike.showAchievements();
        FeaturesStart.idle();
        ShadowActivity.IntentForResult shown = shadowOf(start.game).getNextStartedActivityForResult();
        assertEquals(5001, shown.requestCode);
        // The unlocked achievement ID set just before is passed to the achievements screen in its
        // "unlocked" extra.
        assertEquals(Arrays.asList("CgkI_first_clear"), Arrays.asList(shown.intent.getStringArrayExtra("unlocked")));
    }

    @Test
    public void withoutAnAccountTheSignInFailsAndAchievementsStayShut() {
        start = new FeaturesStart();

        MonsterStrike.gameServicesSignIn();
        FeaturesStart.idle();
        assertFalse(MonsterStrike.getGooglePlayLoginStatus());
        assertNull(MonsterStrike.getGooglePlayLoginAccount());

        MonsterStrike.showAchievements();
        FeaturesStart.idle();
        // Drains every started activity, so the check covers all of them and not just the first.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(start.game).getNextStartedActivityForResult()) != null; ) {
            assertFalse(started.requestCode == 5001);
        }
    }
}
