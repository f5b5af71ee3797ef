/*
 * Robolectric tests of AdfurikunRewardActivityBridge, and in one test
 * CytazoInterstitialActivityBridge, driven the way a game engine drives them. Each test loads JSON
 * ad configs into a shared AdServerReceiver, starts EngineSupport, calls the static bridge methods
 * and then runs the GL thread, whose returned text holds the callbacks the bridges reported.
 * Playback is followed into the CytazoRewardAd screen the bridge starts, which the test builds
 * itself. tearDown stops the engine and destroys both bridges, clearing their static activity, so
 * no prepared ad or started screen carries into the next test.
 */
package jp.tjkapp.adfurikun.moviereward.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Base64;

import jp.tjkapp.adfurikunsdk.moviereward.CytazoRewardAd;
import jp.tjkapp.adfurikunsdk.moviereward.server.AdServerReceiver;
import jp.tjkapp.cytazo.EngineSupport;
import jp.tjkapp.cytazo.interstitial.cocos2dx.CytazoInterstitialActivityBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdfurikunRewardActivityBridgeTest {
    /**
     * Base64 text of a PNG image, which the ad server decodes and serves as the in-house ad
     * picture.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    private final EngineSupport engine = new EngineSupport();
    /** One ad server for the class: events still queued for it are sent after the test. */
    private static AdServerReceiver adServer;

    @Before
    public void setUp() throws Exception {
        // Created on the first setUp and reused afterwards, so configs and contents put by earlier
        // tests stay in its maps.
        if (adServer == null) {
            adServer = new AdServerReceiver();
        }
        // Points the SDK at the shared server; the blank-id test replaces the property with an
        // unreachable URL, and the next setUp sets it back.
        System.setProperty("cytazo.server", adServer.url());
    }

    @After
    public void tearDown() {
        engine.stop();
        // Both bridges are torn down even when a test used only one of them.
        AdfurikunRewardActivityBridge.onDestroy();
        AdfurikunRewardActivityBridge.activity = null;
        CytazoInterstitialActivityBridge.onDestroy();
        CytazoInterstitialActivityBridge.activity = null;
    }

    @Test
    public void inHouseImageAdIsPreparedAndPlaysInTheRewardScreenOnceADay() throws Exception {
        adServer.configs.put("reward1", inHouseImageConfig("reward1"));
        adServer.configs.put("inter9", inHouseImageConfig("inter9"));
        engine.start();
        AdfurikunRewardActivityBridge.initializeWithAppID("reward1");
        CytazoInterstitialActivityBridge.initializeWithAppID("inter9");
        AdfurikunRewardActivityBridge.loadWithTimeout("reward1", 5f);
        CytazoInterstitialActivityBridge.loadWithTimeout("inter9", 5f);
        // Runs the GL thread until both prepare lines have been printed; both must report true.
        String out = engine.runGlThreadUntil("onPrepareSuccess(\"reward1\"", "onPrepareSuccess(\"inter9\"");
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onPrepareSuccess(\"reward1\", true)"));
        assertTrue(out, out.contains("CytazoInterstitialActivityBridge.onPrepareSuccess(\"inter9\", true)"));
        // Both in-house placements keep their images: setting up one worker trims no other's.
        assertTrue(AdfurikunRewardActivityBridge.isPrepared("reward1"));
        assertTrue(CytazoInterstitialActivityBridge.isPrepared("inter9"));

        AdfurikunRewardActivityBridge.play("reward1");
        engine.runGlThread();
        // play made the host activity start the reward screen; Robolectric does not launch it, so
        // the test builds it from that intent.
        Intent started = shadowOf(engine.activity).getNextStartedActivity();
        assertEquals(CytazoRewardAd.class.getName(), started.getComponent().getClassName());
        CytazoRewardAd screen = Robolectric.buildActivity(CytazoRewardAd.class, started).setup().get();
        out = engine.runGlThread();
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onStartPlaying(\"reward1\", \"9998\")"));
        // Playing has started, but it is not finished until the screen is closed.
        assertFalse(out, out.contains("onFinishedPlaying("));

        // Advances main-looper time by the config's close_sec of 2 seconds, after which the close
        // view must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The close view is found by position: the second child of the first child under the
        // content frame.
        View close = ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        out = engine.runGlThread();
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onFinishedPlaying(\"reward1\", \"9998\")"));
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onAdClose(\"reward1\", \"9998\")"));
        assertTrue(screen.isFinishing());
        // playback_frequency 1 allows a single play, so reward1 is no longer prepared, and loading
        // it again below fails with 100.
        assertFalse(AdfurikunRewardActivityBridge.isPrepared("reward1"));
        // The interstitial placement still plays after the reward placement has used its play.
        CytazoInterstitialActivityBridge.play("inter9");
        engine.runGlThread();
        Robolectric.buildActivity(CytazoRewardAd.class, shadowOf(engine.activity).getNextStartedActivity()).setup();
        out = engine.runGlThread();
        assertTrue(out, out.contains("CytazoInterstitialActivityBridge.onStartPlaying(\"inter9\", \"9998\")"));

        AdfurikunRewardActivityBridge.load("reward1");
        out = engine.runGlThreadUntil("onPrepareFailure(");
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onPrepareFailure(\"reward1\", 100, "));
    }

    /** An in-house (9998) image ad config whose image the ad server serves, once a day. */
    private static String inHouseImageConfig(String appId) {
        // Example: appId reward1 serves the image at /ad/reward1.png and lists that full URL for
        // both ja and en.
        adServer.contents.put("/ad/" + appId + ".png", Base64.getDecoder().decode(PNG));
        String image = "[\"" + adServer.url() + "/ad/" + appId + ".png\"]";
        // The config sets load_mode 2, pre_init_num 1 and network 9998 as top priority; its
        // close_sec 2 and playback_frequency 1 are what the play and reload steps above check.
        return "{\"config\": {\"load_mode\": 2, \"pre_init_num\": 1, \"top_priority_loading_ad_network_key\": \"9998\"},"
                + " \"settings\": [{\"adnetwork_key\": \"9998\", \"user_ad_id\": \"" + appId + "\", \"param\": {\"ja\": " + image + ", \"en\": " + image
                + ", \"close_sec\": \"2\", \"playback_frequency\": \"1\"}}]}";
    }

    @Test
    public void networksWithoutAdsFailTheLoadWithTheirErrorsAndPlayIsNotReady() throws Exception {
        // Two networks with no inventory: the failure starts with the no-inventory message and
        // ends with array[2], one entry per network.
        adServer.configs.put("reward2", "{\"settings\": [{\"adnetwork_key\": \"6000\", \"param\": {\"app_id\": \"a\", \"zone_id\": \"z\"}},"
                + " {\"adnetwork_key\": \"6001\", \"param\": {\"app_id\": \"a\", \"zone_id\": \"z\"}}]}");
        engine.start();
        AdfurikunRewardActivityBridge.initializeWithAppID("reward2");
        AdfurikunRewardActivityBridge.load("reward2");
        String out = engine.runGlThreadUntil("onPrepareFailure(");
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onPrepareFailure(\"reward2\", 100, \"Ad request failed due to no inventory"));
        assertTrue(out, out.contains(", array[2])"));

        AdfurikunRewardActivityBridge.play("reward2");
        out = engine.runGlThread();
        // Nothing was prepared, so play fails at once with an empty network key and 1000.
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onFailedPlaying(\"reward2\", \"\", 1000, \"Ad is not ready."));
    }

    @Test
    public void rtbNetworksLoadAfterTheirBidTokensAndReachTheAdServer() throws Exception {
        String server = adServer.url();
        // Both networks have init params; 7500's ad carries an expired_at of 1 and an expired
        // beacon URL, and 7501's carries a win API URL.
        adServer.configs.put("reward3", "{\"config\": {\"load_mode\": 2},"
                + " \"init_settings\": {\"adnetwork_params\": [{\"adnetwork_key\": \"7500\", \"custom\": {\"appid\": \"1\", \"ad_slot_id\": \"s\"}},"
                + " {\"adnetwork_key\": \"7501\", \"custom\": {\"game_id\": \"g\"}}]},"
                + " \"settings\": [{\"adnetwork_key\": \"7500\", \"param\": {\"content\": {\"ad_values\": {\"appid\": \"1\", \"ad_slot_id\": \"s\", \"adm\": \"bid\"},"
                + " \"beacon\": {\"expired\": \"" + server + "/beacon/expired\"}, \"expired_at\": 1}}},"
                + " {\"adnetwork_key\": \"7501\", \"param\": {\"content\": {\"ad_values\": {\"game_id\": \"g\", \"placement_id\": \"p\", \"adm\": \"bid\"},"
                + " \"api\": {\"win\": \"" + server + "/win\"}}}}]}");
        engine.start();
        AdfurikunRewardActivityBridge.initializeWithAppID("reward3");
        AdfurikunRewardActivityBridge.load("reward3");
        String out = engine.runGlThreadUntil("onPrepareFailure(");
        // Neither network fills, so the load still fails with 100 and carries two errors.
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onPrepareFailure(\"reward3\", 100, "));
        assertTrue(out, out.contains(", array[2])"));
        // Collects what the ad server received, waiting for the four listed markers: the expired
        // beacon, the win call and the two reported events.
        String received = EngineSupport.receivedUntil(adServer, "POST /beacon/expired ", "POST /win ", "\"message\":\"rtb_win_api\"",
                "\"adnetwork_key\":\"7500\",\"message\":\"rtb_fetch_token\"");
        assertTrue(received, received.contains("POST /win "));
        assertTrue(received, received.contains("\"adnetwork_key\":\"7500\",\"message\":\"rtb_fetch_token\""));
        // A token fetch is reported for 7500 but not for 7501.
        assertFalse(received, received.contains("\"adnetwork_key\":\"7501\",\"message\":\"rtb_fetch_token\""));
        assertTrue(received, received.contains("\"message\":\"rtb_win_api\""));
        assertTrue(received, received.contains("POST /beacon/expired "));
    }

    @Test
    public void blankAppIdIsInvalidAndAnUnreachableAdServerIsARequestFailure() throws Exception {
        engine.start();
        // A blank id is rejected with 102.
        AdfurikunRewardActivityBridge.initializeWithAppID(" ");
        AdfurikunRewardActivityBridge.load(" ");
        String out = engine.runGlThreadUntil("onPrepareFailure(");
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onPrepareFailure(\" \", 102, "));

        AdServerReceiver down = new AdServerReceiver();
        System.setProperty("cytazo.server", down.url());
        // The server is stopped after its URL is taken, so the request for reward4 cannot connect
        // and fails with 104.
        down.stop();
        AdfurikunRewardActivityBridge.initializeWithAppID("reward4");
        AdfurikunRewardActivityBridge.load("reward4");
        out = engine.runGlThreadUntil("onPrepareFailure(\"reward4\"");
        assertTrue(out, out.contains("AdfurikunRewardActivityBridge.onPrepareFailure(\"reward4\", 104, "));
    }

    @Test
    public void beforeTheGameStartsNothingReachesTheSdk() throws Exception {
        // engine.start is not called here, so these calls must leave the rewards map empty.
        AdfurikunRewardActivityBridge.initializeWithAppID("reward5");
        AdfurikunRewardActivityBridge.load("reward5");
        assertEquals(0, AdfurikunRewardActivityBridge.rewards.size());
    }
}
