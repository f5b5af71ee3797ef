/*
 * Plays the game's side of a login for the session tests. The constructor grants network
 * permissions, makes HTTPS trust the local server, writes its host under both production URL
 * metadata keys, clears the static context of TWMSession and TWMGameCash, then opens a plain
 * activity and makes a new TWMSession the active one. The server starts once and is shared through
 * a static field by every flow. Step methods chain: each starts an action, waits for the next
 * started activity and builds it from the captured intent, while LoginCallback results land in
 * events as strings.
 */
package com.solnonia.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.pt.gamecashflow.TWMGameCash;
import com.solnonia.server.LoginCashServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The game's side of a login: a game activity, the local server and the steps a player takes. */
public class LoginFlow implements LoginCallback {
	/**
	 * Started on first use and shared by every flow in the JVM; nothing here stops it.
	 */
	private static LoginCashServer server;

	public final List<String> events = new ArrayList<String>();
	public TWMLoginData loginData;
	public Activity game;
	public TWMSession session;
	public EntryPhoneActivity entry;

	public static LoginCashServer server() throws Exception {
		if (server == null) {
			server = LoginCashServer.start();
		}
		return server;
	}

	/** points the server settings at the local server and opens the game with a new session */
	public LoginFlow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// granted at install, as on a device
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
		// Sets the default for every later HttpsURLConnection in the JVM, not only this flow's.
		HttpsURLConnection.setDefaultSSLSocketFactory(server().getClientSocketFactory());
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		meta.putString(TWMSession.PRODUCTION_SERVER_URL_PROPERTY, server.getHost());
		meta.putString(TWMGameCash.PRODUCTION_SERVER_URL_PROPERTY, server.getHost());
		// Both static contexts are cleared before the new session is created, so none from an
		// earlier flow carries over.
		ReflectionHelpers.setStaticField(TWMSession.class, "staticContext", null);
		ReflectionHelpers.setStaticField(TWMGameCash.class, "staticContext", null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		session = new TWMSession(game);
		TWMSession.setActiveSession(session);
	}

	@Override
	public void onComplete(TWMLoginData data) {
		loginData = data;
		// Entries read "complete <retCode>", which the tests compare as text.
		events.add("complete " + data.getRetCode());
	}

	@Override
	public void onError(int errorCode, String errorMsg, Throwable throwable) {
		events.add("error " + errorCode + " " + errorMsg);
	}

	@Override
	public void onLogout(int status) {
		events.add("logout " + status);
	}

	/**
	 * Polls up to 1500 times, draining the main looper before each check and sleeping 10 ms
	 * between checks, about 15 seconds plus looper time, then fails with AssertionError.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	public static <T extends Activity> ActivityController<T> startedFrom(final Activity from, Class<T> type) throws Exception {
		// Peeking waits without consuming; the intent is then taken off the queue, its class
		// checked, and the activity built with it and taken through setup.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	public ActivityController<LoginActivity> openLogin() throws Exception {
		session.login(game, this);
		return startedFrom(game, LoginActivity.class);
	}

	/** login through the operator's SSO (the phone number button) */
	public void loginWithSso() throws Exception {
		// Clicking the view with id 4 must yield exactly one "complete 0"; events is cleared so
		// later steps see only their own results.
		openLogin().get().findViewById(4).performClick();
		waitFor(() -> !events.isEmpty());
		assertEquals("[complete 0]", events.toString());
		events.clear();
	}

	/** Facebook login up to the phone number screen */
	public EntryPhoneActivity openEntryPhone(String facebookToken) throws Exception {
		LoginActivity login = openLogin().get();
		login.findViewById(5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog hosts a WebView; its client is handed a redirect URL with the token in the
		// fragment, as if the page had redirected there.
		WebView web = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"https://" + session.getServerUrl() + "/facebooklogined#access_token=" + facebookToken + "&expires_in=3600");
		entry = startedFrom(game, EntryPhoneActivity.class).get();
		return entry;
	}

	/** sends the phone number typed on the phone number screen, up to the SMS code screen */
	public VerifySmsActivity sendPhoneNumber(String phoneNumber) throws Exception {
		((android.widget.EditText) entry.findViewById(3)).setText(phoneNumber);
		entry.findViewById(7).performClick();
		return startedFrom(entry, VerifySmsActivity.class).get();
	}

	/** Facebook login up to the SMS code screen, with the code sent to the phone number */
	public VerifySmsActivity loginWithPhoneNumber(String phoneNumber) throws Exception {
		// Prefixing the number gives each phone number its own token.
		openEntryPhone("fb-" + phoneNumber);
		return sendPhoneNumber(phoneNumber);
	}

	/**
	 * Depth-first: returns the view itself when it matches, otherwise the first match in child
	 * order, or null.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the page's redirect, as the web view would follow it */
	public static String follow(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are turned off so the 302 and its Location header can be read here instead of
		// followed.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}
}
