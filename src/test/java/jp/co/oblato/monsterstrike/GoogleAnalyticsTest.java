/*
 * Reads Google Analytics hits from the GAv4 log tag. It checks that a campaign link, the daily
 * start and payments reach the app tracker, and that an install referrer broadcast ends up stored
 * in preferences.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTest {
    private FeaturesStart start;

    @After
    public void tearDown() {
        start.close();
    }

    /**
     * Keeps only log messages that begin with "hit ", in logging order, so index 0 is the first
     * hit sent.
     */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.startsWith("hit ")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }

    @Test
    public void aCampaignLinkPaymentsAndDailyStartReachTheAppTracker() {
        // Opened straight from the link, without the launcher.
        start = new FeaturesStart(new Intent(Intent.ACTION_VIEW,
                Uri.parse("monsterstrike://open?utm_source=mail&utm_campaign=spring")));
        List<String> hits = hits();
        assertEquals(hits.toString(), 1, hits.size());
        String campaign = hits.get(0);
        // utm_source and utm_campaign come back as the cs and cn parameters of one screenview.
        assertTrue(campaign, campaign.contains("&cs=mail") && campaign.contains("&cn=spring")
                && campaign.contains("&t=screenview") && campaign.contains("&cd=START"));
        // the app tracker's property comes from the engine
        assertTrue(campaign.contains("&tid=UA-00000000-3"));

        MonsterStrike.GADailyTrack();
        MonsterStrike.GAPaymentTrack("120");
        // A price that does not parse adds no hit, which is why three calls leave three hits in
        // total: campaign, StartGame and one Pay.
        MonsterStrike.GAPaymentTrack("not a price");
        hits = hits();
        assertEquals(3, hits.size());
        assertTrue(hits.get(1).contains("&ea=StartGame"));
        // The price "120" is sent as the metric value 120.0.
        assertTrue(hits.get(2), hits.get(2).contains("&ea=Pay") && hits.get(2).contains("&cm1=120.0"));

        assertEquals("UA-00000000-1", start.game.getTracker(MonsterStrike.TrackerName.GLOBAL_TRACKER).get("&tid"));
        assertEquals("UA-00000000-2", start.game.getTracker(MonsterStrike.TrackerName.ECOMMERCE_TRACKER).get("&tid"));
    }

    @Test
    public void theInstallReferrerBroadcastReachesTheCampaignReceiver() {
        start = new FeaturesStart();
        Context app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store&utm_campaign=launch"));
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // preference is read.
        FeaturesStart.idle();
        assertEquals("utm_source=store&utm_campaign=launch",
                app.getSharedPreferences("gaInstallData", Context.MODE_PRIVATE).getString("referrer", null));
    }
}
