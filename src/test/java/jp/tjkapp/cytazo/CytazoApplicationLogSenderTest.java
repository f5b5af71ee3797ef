/*
 * Sends application logs and events through the SDK's single event tracker to a local
 * AdServerReceiver, then checks what that server receives. The cases cover retries while the
 * server refuses requests or the device is offline, queue order, queue files restored from disk,
 * and queue trimming. One receiver is kept in a static field, and its URL is set as the
 * cytazo.server property before each test, because the tracker serves the whole process.
 * EngineSupport starts the engine activity before each test; in tearDown it waits for the tracker
 * to go idle with an empty queue, so no send in progress holds back the next test.
 */
package jp.tjkapp.cytazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge;
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsFileBasedQueue;
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil;
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase;
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;
import jp.tjkapp.adfurikunsdk.moviereward.server.AdServerReceiver;

import kotlin.Lazy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CytazoApplicationLogSenderTest {
    private final EngineSupport engine = new EngineSupport();
    /** One ad server for the run: the event tracker is one queue for the process. */
    private static AdServerReceiver adServer;

    @Before
    public void setUp() throws Exception {
        if (adServer == null) {
            adServer = new AdServerReceiver();
        }
        System.setProperty("cytazo.server", adServer.url());
        // Only the received list is cleared, so each test counts its own requests from one.
        adServer.received.clear();
        engine.start();
    }

    @After
    public void tearDown() {
        engine.stop();
    }

    /**
     * Polls up to 200 rounds, each sleeping 50 ms and moving the looper clock 200 ms, until count
     * requests have arrived. It then asserts exactly count and parses the event object from the
     * count-th request. For example, nextEvent(2) reads the second request, which must be a POST
     * to /event whose body after that prefix is JSON with an event field.
     */
    private JSONObject nextEvent(int count) throws Exception {
        for (int i = 0; i < 200 && adServer.received.size() < count; i++) {
            Thread.sleep(50);
            // the tracker's delayed retries wait on the clock that the main looper moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(adServer.received.toString(), count, adServer.received.size());
        String request = adServer.received.get(count - 1);
        assertTrue(request, request.startsWith("POST /event "));
        return new JSONObject(request.substring("POST /event ".length())).getJSONObject("event");
    }

    /** the process's one event tracker, made on first use by CytazoEventTracker */
    private static GlossomAdsEventTrackerBase eventTracker() {
        // The tracker sits behind a Kotlin Lazy delegate field, and reading its value creates it
        // on first use.
        Lazy<?> delegate = ReflectionHelpers.getField(CytazoEventTracker.INSTANCE, "eventTracker$delegate");
        return (GlossomAdsEventTrackerBase) delegate.getValue();
    }

    @Test
    public void applicationLogReachesTheAdServerCutTo100Characters() throws Exception {
        // 150 characters are sent so the test can show that the value arrives cut to its first
        // 100.
        char[] log = new char[150];
        Arrays.fill(log, 'x');
        CytazoApplicationLogSender.sendApplicationLog(new String(log));
        JSONObject event = nextEvent(1);
        JSONObject info = event.getJSONObject("ext").getJSONArray("information").getJSONObject(0);
        assertEquals("application_log", info.getString("key"));
        assertEquals(100, info.getString("value").length());
        assertTrue(event.has("statistics"));
    }

    @Test
    public void eventIsSentAgainWhileTheAdServerIsDown() throws Exception {
        // The server refuses the next two requests, so the event only arrives on the third send,
        // carrying retry_count 2.
        adServer.refuseNext.set(2);
        CytazoApplicationLogSender.logApplicationLaunched(Arrays.asList("game1"), null);
        JSONObject event = nextEvent(1);
        assertEquals("[\"game1\"]", event.getJSONObject("ext").getJSONArray("information").getJSONObject(0).getString("value"));
        assertEquals(2, event.getJSONObject("status").getInt("retry_count"));
    }

    @Test
    public void eventWhoseSendFailsAsTheDeviceGoesOfflineIsSentOnceItIsBackOnline() throws Exception {
        GlossomAdsEventTrackerBase tracker = eventTracker();
        // getHandler is called by reflection to reach the handler of the tracker's thread, so test
        // work can be queued behind the send.
        Method getHandler = GlossomAdsEventTrackerBase.class.getDeclaredMethod("getHandler");
        getHandler.setAccessible(true);
        Handler handler = (Handler) getHandler.invoke(tracker);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        adServer.refuseNext.set(1);
        CountDownLatch held = new CountDownLatch(1);
        CytazoApplicationLogSender.sendApplicationLog("first");
        // the tracker's thread starts the send, then waits here, so the refusal reaches it while offline
        handler.post(() -> {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        // Waits until the refused request has reached the server, shown by the refusal counter
        // dropping to 0.
        for (int i = 0; i < 200 && adServer.refuseNext.get() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, adServer.refuseNext.get());
        // The network goes offline while the tracker's thread is still held, so the refusal is
        // handled with no network.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        held.countDown();
        // A response_code saved in preferences under the event name shows the refused send has
        // been handled; -1 means not yet.
        for (int i = 0; i < 200 && GlossomAdsPreferencesUtil.getInt(RuntimeEnvironment.getApplication(),
                tracker.getEventName(), "response_code", -1) == -1; i++) {
            Thread.sleep(50);
        }
        CountDownLatch handled = new CountDownLatch(1);
        // A task posted behind the handling shows the tracker's thread has finished with it, after
        // which the tracker must be IDLE.
        handler.post(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        assertEquals(GlossomAdsEventTrackerBase.TrackerStat.IDLE, tracker.getTrackerStat());

        // Back online, a new log starts sending again. The first event must arrive before the
        // second.
        shadowOf(connectivity).setDefaultNetworkActive(true);
        CytazoApplicationLogSender.sendApplicationLog("second");
        // the same event is sent again no sooner than 10 s (wall clock) after its last send
        for (int i = 0; i < 400 && adServer.received.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(2, adServer.received.size());
        assertTrue(adServer.received.get(0).contains("\"first\""));
        assertTrue(adServer.received.get(1).contains("\"second\""));
    }

    @Test
    public void logsWaitInTheQueueInTheirOrderWhileTheAdServerIsDown() throws Exception {
        // One refusal holds up the first log, and the second must queue behind it. So request two
        // carries "second" and request one carries "first".
        adServer.refuseNext.set(1);
        CytazoApplicationLogSender.sendApplicationLog("first");
        CytazoApplicationLogSender.sendApplicationLog("second");
        assertEquals("second", nextEvent(2).getJSONObject("ext").getJSONArray("information").getJSONObject(0).getString("value"));
        assertTrue(adServer.received.get(0).contains("\"first\""));
    }

    @Test
    public void debugCacheRemovalIsReportedToTheAdServer() throws Exception {
        // removeAllCaches is expected to send one event of type severe with a fixed message.
        CytazoDebugUtility.removeAllCaches();
        JSONObject event = nextEvent(1);
        assertEquals("severe", event.getString("type"));
        assertEquals("removeAllCaches called", event.getString("message"));
    }

    @Test
    public void queueFileLeftByTheLastRunIsRestoredInItsOrder() throws Exception {
        // The queue named event_restart reads event_restart.q from the cache directory. Each entry
        // is a JSON object followed by the #CYTAZO_EVENT_QUEUE separator.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "event_restart.q");
        Files.writeString(file.toPath(), "{\"n\":1}#CYTAZO_EVENT_QUEUE{\"n\":2}#CYTAZO_EVENT_QUEUE");
        boolean[] complete = new boolean[1];
        GlossomAdsFileBasedQueue queue = GlossomAdsFileBasedQueue.getInstance("event_restart",
                RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), () -> complete[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(complete[0]);
        assertEquals(1, queue.poll().getInt("n"));
        assertEquals(2, queue.poll().getInt("n"));
    }

    @Test
    public void aQueueOverItsLimitKeepsItsRetainedShareAndBacksUpTheRest() throws Exception {
        GlossomAdsEventTrackerBase tracker = eventTracker();
        // The limit and the retained percentage are saved and put back in finally, because the
        // tracker is shared with every other test.
        int oldLimit = ReflectionHelpers.getField(tracker, "EVENT_MAX_QUEUEING_SIZE");
        int oldPercentage = ReflectionHelpers.getField(tracker, "remainQueuePercentage");
        Collection<GlossomAdsFileBasedQueue> waitRooms = ReflectionHelpers.getField(tracker, "waitRooms");
        GlossomAdsFileBasedQueue queue = GlossomAdsFileBasedQueue.getInstance("event_trim",
                RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), null);
        shadowOf(Looper.getMainLooper()).idle();
        for (int n = 0; n < 20; n++) {
            queue.add(new JSONObject().put("n", n));
        }
        // With 20 entries, a limit of 10 and 30 percent, the queue keeps 6 (20 × 30%) and a new
        // backup queue takes the other 14. Entries n 0 to 5 stay, and the backup starts at n 6.
        ReflectionHelpers.setField(tracker, "EVENT_MAX_QUEUEING_SIZE", 10);
        ReflectionHelpers.setField(tracker, "remainQueuePercentage", 30);
        try {
            tracker.saveQueue(queue);
        } finally {
            ReflectionHelpers.setField(tracker, "EVENT_MAX_QUEUEING_SIZE", oldLimit);
            ReflectionHelpers.setField(tracker, "remainQueuePercentage", oldPercentage);
        }
        // The backup is taken as the last entry in waitRooms and removed from it, so the tracker
        // no longer holds it.
        GlossomAdsFileBasedQueue backup = waitRooms.stream().reduce((a, b) -> b).get();
        waitRooms.remove(backup);

        assertEquals(6, queue.size());
        assertEquals(0, queue.poll().getInt("n"));
        assertEquals(14, backup.size());
        assertEquals(6, backup.poll().getInt("n"));
        // Both queues are cleared so their entries are not left for later tests.
        queue.clear();
        backup.clear();
    }
}
