package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program as the launcher does: SplashActivity from the launcher intent, then, one
 * second later, what it starts. Run alone it prints what shows:
 * mvn -q -o test -Dtest=Start#launch
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** What the program printed while it started; the engine stand-in's lines are among it. */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** The launcher intent with the given extras to SplashActivity, then the one-second hand-over. */
    static Activity launch(Intent extras) {
        // A device has an ANDROID_ID; the host starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2504e04f8911d3");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        PrintStream console = System.out;
        printed.reset();
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void println(String line) {
                console.println(line);
                super.println(line);
            }
        });
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            // The splash has finished: it goes as the next activity comes.
            splash.pause();
            Activity game = Robolectric.buildActivity(MonsterStrike.class, next).setup().get();
            splash.stop().destroy();
            return game;
        } finally {
            System.setOut(console);
        }
    }

    static String engineLines() {
        StringBuilder lines = new StringBuilder();
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("engine: ")) {
                lines.append(line).append('\n');
            }
        }
        return lines.toString();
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

    @Test
    public void launch() {
        launch(null);
        Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);

        System.out.println("resumed:");
        for (Activity activity : resumed) {
            System.out.println("  " + activity.getClass().getName());
            printViews(activity.getWindow().getDecorView(), "    ");
        }
        System.out.println("engine stand-in:");
        System.out.print(engineLines());

        assertEquals(MonsterStrike.class, resumed.iterator().next().getClass());
        assertTrue(engineLines().contains("engine: MonsterStrike.setDeviceToken(\":ANDROID:"));
    }

    @Test
    public void launchCarriesTheDeepLinkExtras() {
        launch(new Intent().putExtra("deeplink_type", "event").putExtra("notificationId", 7));

        assertTrue(engineLines().contains("engine: MonsterStrike.receiveClickAction(\"event\", 7)"));
    }
}
