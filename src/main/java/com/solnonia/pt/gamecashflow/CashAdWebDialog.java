/*
 * Shows an HTTPS page built from an authority, a path and string parameters in a full-size WebView
 * dialog with a close button, and reports the outcome to the listener. Navigation to the download
 * or disagree URI calls onDownload or onDisagree, and any dismiss without such a call reports
 * onCancel. listenerCalled is shared by the navigation handler and dismiss so that a cancel is not
 * sent after another outcome.
 */
package com.solnonia.pt.gamecashflow;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solnonia.login.CloseButtonView;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.utils.L;

/**
 * Ad page in a dialog. The page answers with funapps://download?url=... when the user agrees to
 * download, funapps://disagree when the user declines; closing the dialog is a cancel.
 */
public class CashAdWebDialog extends Dialog {

	static final String DOWNLOAD_URI = "funapps://download";
	static final String DISAGREE_URI = "funapps://disagree";

	/**
	 * ARGB with alpha 0xCC, a mostly opaque black behind the page.
	 */
	private static final int BACKGROUND_GRAY = 0xCC000000;

	private Activity activity;
	private String url;
	private OnAdCompleteListener onAdCompleteListener;
	/**
	 * Set before the dismiss that follows a download or disagree, so that dismiss then skips
	 * onCancel.
	 */
	private boolean listenerCalled = false;

	public interface OnAdCompleteListener {
		public void onCancel();

		public void onDisagree();

		public void onDownload(String url);
	}

	public CashAdWebDialog(Activity activity, String authority, String urlPath, Bundle params, int theme,
			OnAdCompleteListener listener) {
		super(activity, theme);
		this.activity = activity;
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.authority(authority);
		builder.path(urlPath);
		// Only String values become query parameters; for example, {"id":"7","n":3} gives ?id=7
		// only.
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value instanceof String) {
					builder.appendQueryParameter(key, (String) value);
				}
			}
		}
		url = builder.build().toString();
		onAdCompleteListener = listener;
		L.d(url);
	}

	@Override
	public void dismiss() {
		// A null listener gets no callback; the flag also keeps a second dismiss from sending a
		// second cancel.
		if (onAdCompleteListener != null && !listenerCalled) {
			listenerCalled = true;
			onAdCompleteListener.onCancel();
		}
		super.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs last in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout contentFrameLayout = new FrameLayout(getContext());
		contentFrameLayout.setBackgroundColor(BACKGROUND_GRAY);

		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.d(url);
				if (url.startsWith(DOWNLOAD_URI)) {
					// Set before dismiss so that dismiss does not also report a cancel.
					listenerCalled = true;
					onAdCompleteListener.onDownload(Uri.parse(url).getQueryParameter("url"));
					dismiss();
					return true;
				} else if (url.startsWith(DISAGREE_URI)) {
					listenerCalled = true;
					onAdCompleteListener.onDisagree();
					dismiss();
					return true;
				}
				// Any other URL loads in this same WebView; returning true tells the WebView the
				// load has been handled here.
				view.loadUrl(url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
		contentFrameLayout.addView(webView);

		// The close button is 40dp square at the frame's default top-left position, and it is
		// drawn above the WebView because it is added after it.
		View closeButtonView = new CloseButtonView(getContext(), Translator.dptopx(40));
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing this way reaches the listener as onCancel through the overridden
				// dismiss.
				dismiss();
			}
		});
		contentFrameLayout.addView(closeButtonView, new FrameLayout.LayoutParams(Translator.dptopx(40), Translator.dptopx(40)));
		setContentView(contentFrameLayout);
	}
}
