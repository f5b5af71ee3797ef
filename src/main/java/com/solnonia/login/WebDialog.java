/*
 * Dialog that builds an https URL from an authority, a path and the string parameters, then loads
 * it in a full-screen WebView with a close button and watches each navigation. A navigation that
 * starts with redirect_uri ends the flow: a token in its query or fragment reports success, and
 * anything else dismisses. Every dismiss reports a cancel, but listenerCalled lets the listener
 * fire only once, so the cancel that follows a success is suppressed.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solnonia.login.constant.Translator;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import java.util.Date;

/**
 * Web page in a dialog. When the page redirects to the redirect_uri given in the parameters, the
 * access_token and expires_in it carries go to the listener; leaving the dialog any other way is a
 * cancel.
 */
public class WebDialog extends Dialog {

	/**
	 * Every URL built here uses https.
	 */
	private static final String URL_SCHEME = "https";
	/**
	 * ARGB with alpha 0xCC, which gives roughly 80% opaque black behind the page.
	 */
	private static final int BACKGROUND_GRAY = 0xCC000000;

	private Activity activity;
	private String url;
	private String redirectUri;
	private OnCompleteListener onCompleteListener;
	private FrameLayout contentFrameLayout;
	private WebView webView;
	private boolean allowBack = false;
	/**
	 * Set on the first listener call, so success and cancel together fire at most once.
	 */
	private boolean listenerCalled = false;

	public interface OnCompleteListener {
		public void onComplete(String token, Date expires);

		public void onCancel();
	}

	public WebDialog(Activity activity, String authority, String urlPath, Bundle params, Boolean isStaging, int theme,
			OnCompleteListener listener) {
		super(activity, theme);
		this.activity = activity;
		// A null bundle becomes an empty one, so the URL has no query and redirectUri stays null.
		if (params == null) {
			params = new Bundle();
		}

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(URL_SCHEME);
		builder.authority(authority);
		builder.path(urlPath);
		for (String key : params.keySet()) {
			Object value = params.get(key);
			// Only String values become query parameters; other bundle entries are skipped
			// silently.
			if (value instanceof String) {
				builder.appendQueryParameter(key, (String) value);
			}
		}
		url = builder.build().toString();
		// Without redirect_uri, no navigation is treated as the return, so the dialog ends only
		// through close, back or an error.
		redirectUri = params.getString("redirect_uri");
		onCompleteListener = listener;
		L.d(url);
	}

	public void setAllowBack(boolean allowBack) {
		this.allowBack = allowBack;
	}

	private void sendSuccessToListener(Bundle values) {
		if (onCompleteListener != null && !listenerCalled) {
			listenerCalled = true;
			onCompleteListener.onComplete(values.getString("access_token"),
					LoginUtils.getBundleLongAsDate(values, "expires_in", new Date()));
		}
		// dismiss runs even after a success; its cancel call then does nothing because
		// listenerCalled is already true.
		dismiss();
	}

	private void sendCancelToListener() {
		if (onCompleteListener != null && !listenerCalled) {
			listenerCalled = true;
			onCompleteListener.onCancel();
		}
	}

	public class DialogWebViewClient extends WebViewClient {

		private DialogWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.d(url);
			// This is a prefix match, so any URL that begins with redirectUri counts as the
			// return, including one with an extra path or query.
			if (redirectUri != null && url.startsWith(redirectUri)) {
				Uri u = Uri.parse(url);
				Bundle values = LoginUtils.parseUrlQueryString(u.getQuery());
				// Fragment values are merged after the query values, so a key present in both
				// takes the fragment's value.
				values.putAll(LoginUtils.parseUrlQueryString(u.getFragment()));
				if (values.getString("access_token") != null) {
					sendSuccessToListener(values);
				} else {
					// A redirect without access_token dismisses the dialog, which the listener
					// sees as a cancel.
					dismiss();
				}
				return true;
			}
			// Other URLs are loaded in this same WebView; returning true keeps the system from
			// handling them itself.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog and reports a cancel.
			dismiss();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// A certificate error cancels the load instead of proceeding, and the dialog closes as
			// a cancel.
			handler.cancel();
			dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing unless setAllowBack(true) was called.
		if (allowBack) {
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// The cancel is sent before the page stops loading, and it is ignored if the listener has
		// already fired.
		sendCancelToListener();
		if (webView != null) {
			webView.stopLoading();
		}
		super.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentFrameLayout = new FrameLayout(getContext());
		contentFrameLayout.setBackgroundColor(BACKGROUND_GRAY);

		// The WebView takes the activity as its context, while the frame and the close button use
		// the dialog's context.
		webView = new WebView(activity);
		webView.setWebViewClient(new DialogWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setBackgroundColor(Color.WHITE);
		webView.loadUrl(url);
		contentFrameLayout.addView(webView);

		View closeButtonView = new CloseButtonView(getContext(), Translator.dptopx(40));
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// The close button gets 40 dp square layout params with default gravity, which places it
		// at the top-left corner over the page.
		contentFrameLayout.addView(closeButtonView, new FrameLayout.LayoutParams(Translator.dptopx(40), Translator.dptopx(40)));
		setContentView(contentFrameLayout);
	}
}
