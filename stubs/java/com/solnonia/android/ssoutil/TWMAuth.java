// Stand-in for the operator's SSO library (com.solnonia.android.ssoutil, not served): the sign-in
// service. Signing in gives this device's subscriber an SSO token, kept until signing out.
// Results come on the main thread, as from the real sign-in screen.
package com.solnonia.android.ssoutil;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TWMAuth {
	/** net type: "0" on the operator's network, "1" outside */
	public String a;
	/** listener of the running sign-in */
	public TWMAuthListener b;
	/** app id */
	public String c;
	/** SSO sign-in page */
	public String f = "https://sso.login.local/login";
	/** sign-in url of this attempt */
	public String h;
	/** activity that runs the sign-in */
	public Activity o;
	/** token of the signed-in subscriber */
	public String q = token;

	private static String token;
	/** result of the running sign-in */
	public LoginData r;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** staging sign-in page */
	public void i(Context context) {
		f = "https://sso-staging.login.local/login";
	}

	/** starts a new attempt */
	public void h() {
		r = null;
		h = null;
	}

	/** signs in and reports the result to b */
	public void a() {
		final LoginData loginData = r;
		final TWMAuthListener listener = b;
		if (o == null || h == null || listener == null) {
			if (listener != null) {
				listener.onError(2, "sign-in not prepared", null);
			}
			return;
		}
		if (q == null) {
			q = token = UUID.randomUUID().toString();
		}
		loginData.f = q;
		loginData.k = "0";
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(loginData);
			}
		});
	}

	/** signs out and reports status 0 */
	public void g(Activity activity, final TWMAuthListener listener) {
		q = token = null;
		r = null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLogout(0);
			}
		});
	}
}
