package jp.tjkapp.cytazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Queue;

import jp.co.oblato.monsterstrike.MonsterStrike;
import jp.co.oblato.monsterstrike.Start;
import jp.tjkapp.adfurikunsdk.moviereward.server.AdServerReceiver;
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase;
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker;

import kotlin.Lazy;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxBgfxView;
import org.robolectric.Robolectric;

/**
 * The program's running activity (MonsterStrike) and what the engine stand-in was handed. Robolectric gives the
 * game view no surface, so its GL thread never starts: runGlThread runs what waits for it.
 */
public class EngineSupport {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream saved;
    public Cocos2dxActivity activity;

    public Cocos2dxActivity start() {
        try {
            System.loadLibrary("monsterstrike");
        } catch (UnsatisfiedLinkError alreadyLoaded) {
        }
        saved = System.out;
        System.setOut(new PrintStream(out, true));
        Start.actAsDevice();
        activity = Robolectric.buildActivity(MonsterStrike.class).setup().get();
        return activity;
    }

    /** Ends the test's run: waits for the SDK's events to be sent, then drops the ad server setting. */
    public void stop() {
        awaitEventsSent();
        System.clearProperty("cytazo.server");
        if (saved != null) {
            System.setOut(saved);
        }
    }

    /**
     * Waits, 10 s at most, until the SDK's event tracker has sent what it holds: Robolectric drops its thread's pending
     * work after each test, and a send whose answer is dropped would hold back every later event.
     */
    private static void awaitEventsSent() {
        try {
            Field field = CytazoEventTracker.class.getDeclaredField("eventTracker$delegate");
            field.setAccessible(true);
            Lazy<?> lazy = (Lazy<?>) field.get(CytazoEventTracker.INSTANCE);
            if (!lazy.isInitialized()) {
                return;
            }
            GlossomAdsEventTrackerBase tracker = (GlossomAdsEventTrackerBase) lazy.getValue();
            for (int i = 0; i < 200 && (tracker.getTrackerStat() != GlossomAdsEventTrackerBase.TrackerStat.IDLE
                    || tracker.getEventQueue() != null && !tracker.getEventQueue().isEmpty()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the UI thread's and then the GL thread's waiting work; returns what the engine got. */
    public String runGlThread() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Field field = Cocos2dxBgfxView.class.getDeclaredField("mPendingEvents");
        field.setAccessible(true);
        Queue<?> events = (Queue<?>) field.get(Cocos2dxBgfxView.getInstance());
        Object event;
        while ((event = events.poll()) != null) {
            ((Runnable) event).run();
        }
        return out.toString();
    }

    /** Runs the waiting work until the engine got each text (the ad server answers on other threads), 10 s at most. */
    public String runGlThreadUntil(String... texts) throws Exception {
        String got = runGlThread();
        for (int i = 0; i < 400 && !containsAll(got, texts); i++) {
            Thread.sleep(25);
            got = runGlThread();
        }
        return got;
    }

    /** Waits, 10 s at most, until the ad server got each text, moving on the clock that the SDK's event sends wait on. */
    public static String receivedUntil(AdServerReceiver adServer, String... texts) throws Exception {
        for (int i = 0; i < 200 && !containsAll(adServer.received.toString(), texts); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return adServer.received.toString();
    }

    private static boolean containsAll(String got, String[] texts) {
        for (String text : texts) {
            if (!got.contains(text)) {
                return false;
            }
        }
        return true;
    }
}
