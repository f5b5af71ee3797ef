/*
 * Checks where the tracking calls send their events, and that invite and push links come back to
 * the engine as deep links. Events are read from the log under the AppsFlyer tag; engine calls
 * come from FeaturesStart's captured engine text after a launch with the link's intent and a call
 * to AppsFlyerHelper.start.
 */
package jp.co.oblato.monsterstrike.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.co.oblato.monsterstrike.FeaturesStart;
import jp.co.oblato.monsterstrike.MonsterStrike;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerHelperTest {
    private FeaturesStart start;

    @After
    public void tearDown() {
        start.close();
    }

    /**
     * Joins every message logged under the AppsFlyer tag, one per line, so the assertions can
     * search them all at once.
     */
    private static String appsFlyerLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void eventsGoWhereEnvProviderSendsThem() {
        start = new FeaturesStart();

        MonsterStrike.trackGachaPlayEvent("g55");
        MonsterStrike.trackMultiPlayEvent();
        MonsterStrike.trackLevelAchieved(12);
        MonsterStrike.trackPurchaseEvent(120.0, "orb1", "JPY", "purchase");
        MonsterStrike.trackTutorialCompletion();

        String log = appsFlyerLog();
        // trackLevelAchieved(12) is expected to log af_level=12 and af_score=0, although no score
        // is passed.
        assertTrue(log, log.contains("event af_level_achieved {") && log.contains("af_level=12") && log.contains("af_score=0"));
        assertTrue(log, log.contains("af_content_id=orb1") && log.contains("af_currency=JPY") && log.contains("af_revenue=120.0"));
        assertTrue(log.contains("event af_multi {af_content_type=multiPlay}"));
        assertTrue(log.contains("event af_tutorial_completion {af_content_type=tutorial}"));
        // gacha goes to Firebase alone
        assertFalse(log.contains("g55"));
    }

    @Test
    public void anInviteLinkComesBackToTheEngineAsADeepLink() {
        start = new FeaturesStart();
        // Clears the invitation URL left by an earlier test, so the one read below is built by
        // this test's call.
        AppsFlyerHelper.resetInvitationUrl();

        // getInviteDynamicLink is expected to return "" while the URL becomes readable through
        // getInvitationUrl; the query carries "invite", the user and the image as deep_link_sub1
        // to deep_link_sub3.
        assertEquals("", AppsFlyerHelper.getInviteDynamicLink("img7", "user1", "", ""));
        String link = AppsFlyerHelper.getInvitationUrl();
        Uri uri = Uri.parse(link);
        assertEquals("invite", uri.getQueryParameter("deep_link_sub1"));
        assertEquals("user1", uri.getQueryParameter("deep_link_sub2"));
        assertEquals("img7", uri.getQueryParameter("deep_link_sub3"));
        assertEquals("monsterstrike://", uri.getQueryParameter("af_dp"));
        // Closed here because start is replaced on the next launch, and tearDown closes only the
        // last one.
        start.close();

        // a friend opens the app through the link
        start = FeaturesStart.launch(new Intent(Intent.ACTION_VIEW, uri));
        // start processes the launch intent's link; the invite is expected to reach the engine
        // with the image, the user and "dynamic_link_invite".
        AppsFlyerHelper.start();
        String out = start.engine.text();
        assertTrue(out, out.contains("engine: MonsterStrike.setDynamicLinkInvite(\"img7\", \"user1\", \"dynamic_link_invite\")"));
        assertTrue(out.contains("engine: MonsterStrike.setDeepLinkParams(\"dynamic_link_invite\", 2)"));
    }

    @Test
    public void aPushLinkOpensItsTabAndABrokenLinkNothing() {
        // The deep_link_value host "monsoni" is expected to map to the tab "gacha_tab",
        // "event_list" to itself, and "bad%20host" to no setDeepLinkParams call.
        start = FeaturesStart.launch(new Intent().putExtra("af_push_link",
                "https://app.onelink.me/push?deep_link_value=monsterstrike-app://monsoni"));
        AppsFlyerHelper.start();
        assertTrue(start.engine.text(), start.engine.text().contains("engine: MonsterStrike.setDeepLinkParams(\"gacha_tab\", 0)"));
        start.close();

        start = FeaturesStart.launch(new Intent().putExtra("af_push_link",
                "https://app.onelink.me/push?deep_link_value=monsterstrike-app://event_list"));
        AppsFlyerHelper.start();
        assertTrue(start.engine.text(), start.engine.text().contains("engine: MonsterStrike.setDeepLinkParams(\"event_list\", 0)"));
        start.close();

        start = FeaturesStart.launch(new Intent().putExtra("af_push_link",
                "https://app.onelink.me/push?deep_link_value=monsterstrike-app://bad%20host"));
        AppsFlyerHelper.start();
        // The broken host must produce no deep link call at all, not a call with an empty name.
        assertFalse(start.engine.text().contains("setDeepLinkParams"));
    }
}
