/*
 * Repeats Start.launch's splash-to-game hand-over, but lets a test pick the value MonsterStrike
 * reads for R.string.store_platform. The game activity is built without being set up, its
 * resources are swapped for ones that answer that one id with the given store, and only then does
 * setup run onCreate. It sets ANDROID_ID but, unlike Start.launch, registers no storage stats and
 * captures no engine lines.
 */
package jp.co.oblato.monsterstrike;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the program as Start.launch does, with R.string.store_platform overridden to the given store. */
final class StoreLaunch {
    private StoreLaunch() {
    }

    static ActivityController<MonsterStrike> launch(String store) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2504e04f8911d3");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause();
        ActivityController<MonsterStrike> game = Robolectric.buildActivity(MonsterStrike.class, next);
        Resources base = RuntimeEnvironment.getApplication().getResources();
        // The swap must happen between buildActivity and setup: once onCreate has run, the store
        // value has already been read from the real resources.
        ReflectionHelpers.setField(game.get(), "mResources",
                new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Every other id falls through to the real resources, so only the store
                        // string differs from a normal launch.
                        return id == R.string.store_platform ? store : super.getString(id);
                    }
                });
        game.setup();
        // The splash is stopped and destroyed only after the game is set up, in the order the
        // launcher hand-over uses in Start.launch.
        splash.stop().destroy();
        return game;
    }
}
