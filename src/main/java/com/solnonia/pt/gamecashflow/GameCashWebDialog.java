/*
 * Shows a full-screen dialog whose WebView runs a web payment flow, loading a URL that is either
 * given directly or built from a host, a path and string parameters. The WebViewClient watches
 * each URL the page navigates to and turns the transaction-callback, pay-complete, cancel and
 * login addresses into OnCompleteListener calls, while loading every other URL in the same view.
 * The end results (complete, error or cancel, login) all pass the listenerCalled flag, so at most
 * one of them fires, and each then dismisses the dialog. The in-between events (transaction
 * number, pay type, fail, unknown) have no such guard and can fire repeatedly. onCreate must run
 * before any page callback, because it creates the spinner, the frame and the close button that
 * those callbacks use.
 */
package com.solnonia.pt.gamecashflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnonia.login.CloseButtonView;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;
import com.solnonia.pt.gamecashflow.constant.ErrCode;
import com.solnonia.pt.gamecashflow.exception.GameCashException;

public class GameCashWebDialog extends Dialog {

	/**
	 * The two funapps URIs are matched by prefix, while the two payment paths are matched anywhere
	 * in the URL.
	 */
	static final String LOGIN_URI = "funapps://login";
	static final String CANCEL_URI = "funapps://cancel";
	static final String CALLBACK_URI = "payment/payTransationRequest";
	static final String PAY_COMPLETE_URI = "payment/payComplete";

	static final String CALLBACK_PARA = "callBack";
	static final String ERR_CODE_PARA = "errorCode";
	static final String PAY_SUCCESS_PARA = "paySuccess";

	public static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
	private static final int BACKGROUND_GRAY = 0xCC000000;

	private String URL_SCHEME = "https";

	/**
	 * isDismissed makes dismiss run only once, listenerCalled holds whether an end result was
	 * sent, and isDetached keeps spinner and window calls from running after the window is gone.
	 */
	private boolean isDismissed = false;
	private boolean listenerCalled = false;
	private boolean isDetached = false;

	private Activity activity;
	private ProgressDialog spinner;
	private FrameLayout contentFrameLayout;
	private WebView webView;
	private String url;
	private OnCompleteListener onCompleteListener;
	private View closeButtonView;
	private boolean SSL_CHECKED = false;

	public interface OnCompleteListener {
		public void onComplete(Bundle values);

		public void onError(GameCashException e);

		public void onTransNoGet(Bundle values);
		
		public void onPayTypeGet(String payType);
		
		public void onFail();
		
		public void onUnknown();
		
		public void onLogin();
	}

	public GameCashWebDialog(Activity context, String url) {
		this(context, url, DEFAULT_THEME);
	}

	public GameCashWebDialog(Activity context, String url, int theme) {
		super(context, theme);
		this.activity = context;
		this.url = url;
	}

	public GameCashWebDialog(Activity activity, String authority, String urlPath, Bundle params, Boolean sslChecked,
			 int theme, OnCompleteListener listener) {
		super(activity, theme);
		this.activity = activity;
		if (params == null) {
			params = new Bundle();
		}

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(URL_SCHEME);
		builder.authority(authority);
		builder.path(urlPath);

		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value instanceof String) {
				builder.appendQueryParameter(key, (String) value);
			}
		}
		url = builder.build().toString();
		SSL_CHECKED = sslChecked;
		L.d(url);

		onCompleteListener = listener;

	}

	/**
	 * The button starts hidden and is shown in onPageFinished. Tapping it reports a cancel, which
	 * also dismisses the dialog.
	 */
	private void createCloseButton(int margin) {
		closeButtonView = new CloseButtonView(getContext(), margin);
		closeButtonView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendCancelToListener();
			}
		});
		closeButtonView.setVisibility(View.INVISIBLE);

	}

	/**
	 * Parses the query first and the fragment second, so putAll lets a fragment key override a
	 * query key with the same name.
	 */
	public Bundle parseResponseUri(String str) {
		Uri u = Uri.parse(str);
		Bundle b = LoginUtils.parseUrlQueryString(u.getQuery());
		b.putAll(LoginUtils.parseUrlQueryString(u.getFragment()));
		return b;
	}

	public void sendCancelToListener() {
		sendErrorToListener(new GameCashException(ErrCode.CANCEL_PAY, "使用者取消付款流程"));
	}

	/**
	 * The listenerCalled check lets only the first end result reach the listener. The dismiss call
	 * that follows skips its own cancel, because the flag is already set.
	 */
	public void sendErrorToListener(GameCashException error) {
		if (onCompleteListener != null && !listenerCalled) {
			listenerCalled = true;
			onCompleteListener.onError(error);
			dismiss();
		}
	}
	
	/**
	 * Unlike the end-result senders, this one neither sets listenerCalled nor dismisses, so the
	 * page flow carries on.
	 */
	public void sendFailToListener() {
		L.d("sendPendingToListener ");
		if (onCompleteListener != null) {
			onCompleteListener.onFail();
		}
	}
	
	public void sendUnknownToListener() {
		L.d("sendPendingToListener ");
		if (onCompleteListener != null) {
			onCompleteListener.onUnknown();
		}
	}

	public void sendLoginToListener() {
		if (onCompleteListener != null && !listenerCalled) {
			listenerCalled = true;
			onCompleteListener.onLogin();
			dismiss();
		}
	}

	public void sendSuccessToListener(Bundle values) {
		L.d("sendSuccessToListener " + values.toString());
		if (onCompleteListener != null && !listenerCalled) {
			listenerCalled = true;
			onCompleteListener.onComplete(values);
			dismiss();
		}
	}

	public void sendTransNoToListener(Bundle values) {
		L.d("sendTransNoToListener " + values.toString());
		if (onCompleteListener != null) {
			onCompleteListener.onTransNoGet(values);
		}
	}

	public void sendPayTypeToListener(String type) {
		L.d("sendPayTypeToListener ");
		if (onCompleteListener != null) {
			onCompleteListener.onPayTypeGet(type);
		}
	}

	public OnCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(int margin) {
		LinearLayout webViewContainer = new LinearLayout(getContext());
		// A NullPointerException thrown while the framework handles a focus change is caught and
		// dropped.
		webView = new WebView(activity) {
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				try {
					super.onWindowFocusChanged(hasWindowFocus);
				} catch (NullPointerException e) {
				}
			}
		};

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new DialogWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// The view stays hidden over the gray background until the first page finishes loading.
		webView.setVisibility(View.INVISIBLE);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webViewContainer.setPadding(margin, 0, margin, 0);
		webViewContainer.addView(webView);
		webViewContainer.setBackgroundColor(BACKGROUND_GRAY);
		contentFrameLayout.addView(webViewContainer);
	}

	public class DialogWebViewClient extends WebViewClient {

		private DialogWebViewClient() {
		}

		/**
		 * Every URL is loaded by this view itself, so true is always returned. For example,
		 * ".../payment/payComplete?paySuccess=N&errorCode=804" calls onUnknown and is then loaded.
		 * The same path with errorCode 803 reports nothing, and any other non-Y result calls
		 * onFail.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.d(url);
			Bundle values = parseResponseUri(url);

			// A transaction number is passed on only when callBack is exactly "true".
			if (url.contains(CALLBACK_URI)) {
				String callback = values.getString(CALLBACK_PARA);
				if (callback != null && "true".equals(callback)) {
					sendTransNoToListener(values);
				}
			} else if (url.contains(PAY_COMPLETE_URI)) {
				if ("Y".equals(values.getString(PAY_SUCCESS_PARA))) {
					sendSuccessToListener(values);
				} else {
					String errorCode = values.getString(ERR_CODE_PARA);
					if(errorCode != null && "804".equals(errorCode)){
						sendUnknownToListener();
					}else if("803".equals(errorCode)){
					}else{
						sendFailToListener();
					}
				}
			}

			// These two checks run even after a payment match above, and they stop the URL from
			// being loaded.
			if (url.startsWith(CANCEL_URI)) {
				sendCancelToListener();
				return true;
			} else if (url.startsWith(LOGIN_URI)) {
				L.d(LOGIN_URI);
				sendLoginToListener();
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failing URL that starts with the login URI is reported as a login rather than a
			// payment error.
			if (failingUrl.startsWith(LOGIN_URI)) {
				L.d("onReceivedError" + LOGIN_URI);
				sendLoginToListener();
			} else {
				sendErrorToListener(new GameCashException(ErrCode.FAIL_PAY,
						description));
			}

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			// The load is cancelled and the listener receives FAIL_SSL_CHECKING, which also
			// dismisses the dialog.
			handler.cancel();
			sendErrorToListener(new GameCashException(
					ErrCode.FAIL_SSL_CHECKING));

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			L.d("onPageFinished-" + url);
			super.onPageFinished(view, url);
			// The spinner is only touched while the dialog is attached to a window.
			if (!isDetached) {
				spinner.dismiss();
			}
			// The first matching substring wins, so a URL holding both "CreditCard" and "mycash"
			// reports "C". This can fire once per finished page.
			if(url.contains("CreditCard")){
				sendPayTypeToListener("C");
			}else if(url.contains("PowerFast")){
				sendPayTypeToListener("B");
			}else if(url.contains("mycash")){
				sendPayTypeToListener("M");
			}
					
			contentFrameLayout.setBackgroundColor(Color.TRANSPARENT);
			webView.setVisibility(View.VISIBLE);
			closeButtonView.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			L.d("onPageStarted-" + url);
			// A successful pay-complete URL is reported here as soon as loading starts and skips
			// the spinner. If shouldOverrideUrlLoading already reported it, the listenerCalled
			// guard drops this second call.
			if (url.contains(PAY_COMPLETE_URI)) {
				Bundle values = parseResponseUri(url);
				if ("Y".equals(values.getString(PAY_SUCCESS_PARA))) {
					sendSuccessToListener(values);
					return;
				}
			}
			super.onPageStarted(view, url, favicon);
			if (!isDetached)
				spinner.show();
		}

	}

	@Override
	public void onBackPressed() {
		// The back button is deliberately disabled
		L.d("click backButton - But locked!!");
	}

	/**
	 * If no end result was sent, a cancel is sent first. That nested send calls dismiss again,
	 * which returns at once because isDismissed is already true.
	 */
	@Override
	public void dismiss() {
		if (!isDismissed) {
			isDismissed = true;
			if (!listenerCalled) {
				this.sendCancelToListener();
			}
			if (webView != null) {
				webView.stopLoading();
			}

			// When detached, only the loading is stopped, and super.dismiss is skipped.
			if (!isDetached) {
				if (spinner.isShowing()) {
					spinner.dismiss();
				}
				super.dismiss();
			}

		}

	}

	@Override
	public void onAttachedToWindow() {
		isDetached = false;
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		isDetached = true;
		super.onDetachedFromWindow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setMessage("Loading");
		spinner.setCanceledOnTouchOutside(false);
		// Cancelling the spinner, for example with the back key, dismisses the whole dialog and so
		// reports a cancel.
		spinner.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentFrameLayout = new FrameLayout(getContext());

		// 螢幕長寬
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		DisplayMetrics m = new DisplayMetrics();
		d.getMetrics(m);

		// The smaller screen side sizes the close button. On a 1920x1080 screen, minDimension is
		// 1080, the button margin is 98 and the button is 108x108.
		int minDimension = m.widthPixels > m.heightPixels ? m.heightPixels
				: m.widthPixels;
		Window window = getWindow();
		window.setLayout(m.widthPixels, m.heightPixels);
		window.setGravity(Gravity.CENTER);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 設置按鈕邊寬與邊寬位置
		createCloseButton(minDimension / 11);
		// In landscape, the web content is padded into a centered area as wide as the screen is
		// tall. With 1920x1080 this gives 420 on each side. In portrait, the negative result is
		// clamped to 0.
		setUpWebView((int) Math.max(0.5 * (m.widthPixels - m.heightPixels), 0));

		FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(
				minDimension / 10, minDimension / 10);
		// The close button gets the same left offset as the web content padding, so it sits at
		// that content's left edge. In portrait it stays at the frame's left edge.
		if (m.widthPixels > m.heightPixels) {
			closeLayoutParams.leftMargin = (int) ((m.widthPixels - m.heightPixels) * 0.5);
		}

		// The button is added after the web container, so it is drawn on top of it.
		contentFrameLayout.addView(closeButtonView, closeLayoutParams);
		setContentView(contentFrameLayout);

	}

}
