/*
 * Tests how game links reach the engine: each link either starts a MonsterStrike activity or is
 * delivered to the running one with deliver, inside Start.engine, so the engine calls it causes
 * come back as text. One test checks that a link resolves to the MonsterStrike activity; the
 * others check which setters the engine hears for good links, for links with bad values and for
 * links missing their code.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static Intent view(String uri) {
        // Built like a link tapped in a browser, ACTION_VIEW with the BROWSABLE category, so
        // resolution matches that case.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** Hands the intent to the running game and lets the game's handler run, as the system does one intent at a time. */
    private static void deliver(ActivityController<MonsterStrike> game, Intent intent) {
        game.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Start.quit();
    }

    @Test
    public void aSchemeLinkOpensTheGameWithItsParameters() {
        Start.launch(null);
        Intent link = view("monsterstrike://joinevent?join=AB12&e_type=3&e_id=901&from=friend");
        // Resolving through the package manager checks the link is routed to the game before the
        // test starts it.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MonsterStrike.class.getName(), target.activityInfo.name);

        String engine = Start.engine(() -> Robolectric.buildActivity(MonsterStrike.class, link).setup());

        // The engine gets the join code, event type, event id and source in that order.
        assertTrue(engine, engine.contains("MonsterStrike.setGLSchemeJoinMultiEvent(\"AB12\", \"3\", \"901\", \"friend\")"));
    }

    @Test
    public void aLinkToTheRunningGameReachesTheEngine() {
        ActivityController<MonsterStrike> game = Start.launch(null);

        String engine = Start.engine(() -> {
            deliver(game, view("monsterstrike://deeplink?type=gacha&notice_id=3"));
            deliver(game, view("monsterstrike://joinroom?id=R55"));
            deliver(game, view("monsterstrike://promotion_serial/0?promotion_serial=XY-1"));
            // An intent with no URL but a deeplink_type extra is also handled as a deep link.
            deliver(game, new Intent().putExtra("deeplink_type", "schedule"));
            deliver(game, view("monsterstrike://joingame?join=AB12"));
            deliver(game, view("monsterstrike://monsuto-appbank/reward"));
            deliver(game, view("monsterstrike://xflag-connect?session=S9"));
        });

        assertTrue(engine, engine.contains("MonsterStrike.setDeepLinkParams(\"gacha\", 3)"));
        // A room link first sets the room id and then the deep-link type; the test matches them as
        // consecutive lines.
        assertTrue(engine, engine.contains("MonsterStrike.setInviteRoomId(\"R55\")\nengine: MonsterStrike.setDeepLinkParams(\"room\", 2)"));
        assertTrue(engine, engine.contains("MonsterStrike.setPromotionSerial(0, \"XY-1\")"));
        assertTrue(engine, engine.contains("MonsterStrike.setDeepLinkParams(\"schedule\", 1)"));
        assertTrue(engine, engine.contains("MonsterStrike.setScheameJoinGame(\"AB12\")"));
        assertTrue(engine, engine.contains("MonsterStrike.setCallFromMonsutoAppBankReward(true)"));
        assertTrue(engine, engine.contains("MonsterStrike.setXflagTokenParams(\"S9\")"));
    }

    @Test
    public void badNumbersTakeTheFallback() {
        ActivityController<MonsterStrike> game = Start.launch(null);

        String engine = Start.engine(() -> {
            // Each link carries an unusable value: a non-numeric notice id, a non-numeric serial
            // path and an empty application id; none may reach the engine.
            deliver(game, view("monsterstrike://deeplink?type=gacha&notice_id=x3"));
            deliver(game, view("monsterstrike://promotion_serial/abc"));
            deliver(game, view("monsterstrike://account_linking?link_user_id=u1&application_id=&application_scheme=s"));
        });

        assertFalse(engine, engine.contains("setDeepLinkParams"));
        assertFalse(engine, engine.contains("setPromotionSerial"));
        assertFalse(engine, engine.contains("setApplicationLinkingParams"));
    }

    @Test
    public void aLinkWithoutItsCodeOpensTheGameAndSetsNoJoin() {
        ActivityController<MonsterStrike> game = Start.launch(null);

        String engine = Start.engine(() -> {
            // joingame without join and a link with a single slash after the scheme are used to
            // start new activities.
            Robolectric.buildActivity(MonsterStrike.class, view("monsterstrike://joingame?from=friend")).setup();
            Robolectric.buildActivity(MonsterStrike.class, view("monsterstrike:/open")).setup();
            deliver(game, view("monsterstrike://joingacha?from=friend"));
            deliver(game, view("monsterstrike://joinroom"));
            deliver(game, view("monsterstrike://invitation?invitation_key=k1"));
            deliver(game, view("monsterstrike://joinroom?id=R55"));
        });

        // The case-sensitive "Join" check covers setters such as setScheameJoinGame and
        // setGLSchemeJoinMultiEvent at once; the last room link, which has its id, shows delivery
        // still worked.
        assertFalse(engine, engine.contains("Join"));
        assertFalse(engine, engine.contains("setInvitateCampagin"));
        assertTrue(engine, engine.contains("MonsterStrike.setInviteRoomId(\"R55\")"));
    }
}
