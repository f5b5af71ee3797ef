package jp.co.oblato.monsterstrike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

/**
 * Starts the program as the device does: Firebase's init provider, the launcher (SplashActivity),
 * then the MonsterStrike it hands over to. Or MonsterStrike straight from a link's intent.
 * ShadowLog.getLogsForTag("GAv4") / ("AppsFlyer") show what the stand-ins of those SDKs were handed.
 */
public final class FeaturesStart {
    public final EngineOutput engine = new EngineOutput();
    public final ActivityController<MonsterStrike> controller;
    public final MonsterStrike game;

    public FeaturesStart() {
        this(null, true);
    }

    /** MonsterStrike opened by a link's intent. */
    public FeaturesStart(Intent link) {
        this(link, false);
    }

    /** The launcher opened with this intent (its data, its extras). */
    public static FeaturesStart launch(Intent intent) {
        return new FeaturesStart(intent, true);
    }

    private FeaturesStart(Intent intent, boolean throughSplash) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // a new run of the app: Firebase keeps its apps in statics
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "jp.co.oblato.monsterstrike.firebaseinitprovider");
        Intent start = intent;
        if (throughSplash) {
            Robolectric.buildActivity(SplashActivity.class, intent).setup();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            start = shadowOf(app).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(MonsterStrike.class, start).setup();
        game = controller.get();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app on the device whose activity takes the intents of the filter. */
    public static void installApp(String packageName, IntentFilter filter) {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(app, filter);
    }

    public Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public void close() {
        controller.pause().stop().destroy();
        // the destroyed game leaves the reward bridge's static activity behind
        AdfurikunRewardActivityBridge.activity = null;
        engine.close();
    }
}
