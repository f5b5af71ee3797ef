/*
 * Drives xflagBackup end to end inside Robolectric for the xflag tests, using a local
 * PlatformServer with this client registered, a host Activity, a fake installed browser and a
 * capture of standard output. The constructor sets these up. start then creates xflagBackup and
 * redirects the SDK to the server, signInAs plays the browser sign-in and feeds the result back,
 * and awaitEngine polls the captured output for the lines the engine prints. close must run after
 * each test to restore System.out and stop the server.
 */
package jp.co.oblato.monsterstrike.xflag;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.LoginActivity;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.server.PlatformServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;

import net.openid.appauth.XflagRedirectUriReceiverActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The program's xflagBackup started on a Robolectric activity against the local platform server,
 * a browser installed on the device, and the lines that the engine stand-in prints.
 */
class PlatformSession {
    /** The engine's getClientId and getXFPSecret settings (stubs/engine/engine.properties). */
    static final String CLIENT_ID = "monsterstrike-android";
    /**
     * Raw client secret: the server is registered with the secret the signer derives from it, and
     * tests build the same signer to sign tokens.
     */
    static final byte[] SECRET = "local-platform-client-secret-0123456789".getBytes();

    final PlatformServer server;
    final Activity activity;
    Environment.EndpointProvider endpointAtStart;
    private final ByteArrayOutputStream engineOut = new ByteArrayOutputStream();
    private final PrintStream originalOut = System.out;

    PlatformSession() throws IOException {
        System.loadLibrary("monsterstrike");
        server = new PlatformServer();
        // The registered secret must match what xflagBackup signs its client assertion with; a
        // test re-registers another secret so that the token endpoint refuses it.
        server.registerClient(CLIENT_ID, new ObfuscatedSigner(SECRET).getSecret());
        // Host activity for xflagBackup; its shadow records the login activity started for a
        // result, which signInAs reads.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        installBrowser();
        // Every println goes both into engineOut, where awaitEngine searches it, and to the real
        // output; other print methods reach only engineOut.
        System.setOut(new PrintStream(engineOut, true) {
            @Override
            public void println(String line) {
                super.println(line);
                originalOut.println(line);
            }
        });
    }

    /** Creates xflagBackup as MonsterStrike.onCreate does, then points the SDK at the local server. */
    void start() {
        // term runs before the constructor, and the endpoint is recorded before setEndpoint
        // replaces it, so endpointAtStart is the one xflagBackup chose itself.
        XflagAccountProvider.term();
        new xflagBackup(activity);
        endpointAtStart = Environment.endpointProvider;
        Environment.setEndpoint(server);
    }

    void close() {
        System.setOut(originalOut);
        server.close();
    }

    /** Waits for the engine to be handed the call; returns the printed line and forgets the lines so far. */
    String awaitEngine(String call) {
        // Example: the call finishedWithAuth gives the prefix engine:
        // xflagBackup.finishedWithAuth(, while finishedWithAuth(true is kept as it is, so only a
        // true first argument matches.
        String prefix = "engine: xflagBackup." + (call.contains("(") ? call : call + "(");
        // Up to 300 rounds, each idling 50 ms of looper time and sleeping 20 ms of real time, so
        // the wait lasts at least six seconds before it fails.
        for (int i = 0; i < 300; i++) {
            for (String line : engineOut.toString().split("\n")) {
                if (line.startsWith(prefix)) {
                    // Clears the whole buffer, including lines after the match, so the next call
                    // only sees output printed from now on.
                    engineOut.reset();
                    return line;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
        fail("the engine was not handed " + call + ": " + engineOut);
        // Not reached, because fail throws AssertionError.
        return null;
    }

    /**
     * Plays the user in the browser that LoginActivity opened: posts the email to the sign-in
     * page, follows the redirect back into the app as the browser would, and hands the login
     * result to xflagBackup as MonsterStrike.onActivityResult does.
     */
    void signInAs(String email, int requestCode) throws IOException {
        // This is the intent xflagBackup started for a result on the host activity; if none was
        // started, reading intent throws.
        Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        Intent tab = shadowOf(login.get()).getNextStartedActivity();
        assertNotNull("no custom tab opened", tab);
        // Redirects are not followed, so the Location header, which is the redirect back into the
        // app, can be read instead of requested.
        Response page = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(tab.getData().toString())
                        .post(new FormBody.Builder().add("email", email).build()).build())
                .execute();
        String redirect = page.header("Location");
        page.close();
        // Pausing and stopping the login activity, then restarting it with a new intent, mirrors
        // the app losing focus to the browser and coming back.
        login.pause().stop();
        // The receiver activity turns the redirect URI into an intent for the login flow; that
        // intent is the next activity it started.
        ActivityController<XflagRedirectUriReceiverActivity> receiver = Robolectric.buildActivity(
                XflagRedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup();
        login.newIntent(shadowOf(receiver.get()).getNextStartedActivity()).restart();
        // Waits up to 1000 rounds of looper idle plus a 20 ms sleep for the login activity to
        // finish; if it never finishes, whatever result it holds is still handed on.
        for (int i = 0; i < 1000 && !login.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        xflagBackup.onActivityResult(requestCode, shadowOf(login.get()).getResultCode(),
                shadowOf(login.get()).getResultIntent());
    }

    /**
     * Registers a package with one signature and an activity that handles VIEW intents in the
     * BROWSABLE category for http and https, so resolving a web URL finds a browser.
     */
    private void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = browser.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = browser.getPackageName();
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the caller's loop goes on.
            Thread.currentThread().interrupt();
        }
    }
}
