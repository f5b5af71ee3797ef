package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Queue;

import org.cocos2dx.lib.Cocos2dxBgfxView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the program as the launcher does: SplashActivity from the launcher intent, then, one
 * second later, what it starts. Run alone it prints what shows:
 * mvn -q -o test -Dtest=Start#launch
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The engine stand-in's lines of the last launch or engine(..) call. */
    static String last = "";

    /** Gives the host what a device has and the program reads at its start. */
    public static void actAsDevice() {
        // A device has an ANDROID_ID; the host starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2504e04f8911d3");
        // A device has free storage; the host's reports 0 blocks (16 GB of 4 KB blocks here, half free).
        for (File storage : new File[] {Environment.getDataDirectory(), RuntimeEnvironment.getApplication().getFilesDir()}) {
            ShadowStatFs.registerStats(storage, 4_194_304, 2_097_152, 2_097_152);
        }
    }

    /** The launcher intent with the given extras to SplashActivity, then the one-second hand-over. */
    static ActivityController<MonsterStrike> launch(Intent extras) {
        actAsDevice();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<MonsterStrike>[] game = new ActivityController[1];
        engine(() -> {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            // The splash has finished: it goes as the next activity comes.
            splash.pause();
            game[0] = Robolectric.buildActivity(MonsterStrike.class, next).setup();
            splash.stop().destroy();
        });
        return game[0];
    }

    /**
     * Ends the test as the end of the process would: the activity that MonsterStrike hands to the
     * ad bridges goes, so that the next test starts without it.
     */
    static void quit() {
        jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge.activity = null;
        jp.tjkapp.cytazo.interstitial.cocos2dx.CytazoInterstitialActivityBridge.activity = null;
        jp.tjkapp.cytazo.banner.cocos2dx.CytazoBannerActivityBridge.activity = null;
        jp.tjkapp.cytazo.rectangle.cocos2dx.CytazoRectangleActivityBridge.activity = null;
        jp.tjkapp.cytazo.nativead.cocos2dx.CytazoNativeAdActivityBridge.appActivity = null;
        jp.tjkapp.cytazo.appopenad.cocos2dx.CytazoAppOpenAdActivityBridge.activity = null;
    }

    /**
     * Runs the work that waits for the game view's GL thread: Robolectric gives the view no
     * surface, so the thread never starts.
     */
    static void runGlThread() throws Exception {
        Field field = Cocos2dxBgfxView.class.getDeclaredField("mPendingEvents");
        field.setAccessible(true);
        Queue<?> events = (Queue<?>) field.get(Cocos2dxBgfxView.getInstance());
        Object event;
        while ((event = events.poll()) != null) {
            ((Runnable) event).run();
        }
    }

    /** Runs the action; returns the engine stand-in's lines that it printed (they still show on System.out). */
    static String engine(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void println(String line) {
                console.println(line);
                super.println(line);
            }
        });
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        StringBuilder lines = new StringBuilder();
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("engine: ")) {
                lines.append(line).append('\n');
            }
        }
        last = lines.toString();
        return last;
    }

    private static void printViews(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (not visible)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @After
    public void tearDown() {
        quit();
    }

    @Test
    public void launch() {
        launch(null);
        String engine = last;
        Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);

        System.out.println("resumed:");
        for (Activity activity : resumed) {
            System.out.println("  " + activity.getClass().getName());
            printViews(activity.getWindow().getDecorView(), "    ");
        }
        System.out.println("engine stand-in:");
        System.out.print(engine);

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The launcher's entry is an alias of SplashActivity.
        assertEquals(SplashActivity.class.getName(), pm.resolveActivity(pm.getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName()), 0).activityInfo.targetActivity);
        assertEquals(MonsterStrike.class, resumed.iterator().next().getClass());
        assertEquals(1, resumed.size());
        assertTrue(engine.contains("engine: MonsterStrike.setDeviceToken(\":" + OpenUDID.getOpenUDIDInContext() + "\")"));
    }

    @Test
    public void launchCarriesTheDeepLinkExtras() {
        launch(new Intent().putExtra("deeplink_type", "event").putExtra("notificationId", 7));

        assertTrue(last.contains("engine: MonsterStrike.receiveClickAction(\"event\", 7)"));
    }
}
