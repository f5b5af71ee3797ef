/*
 * Renders a home-screen widget by loading a page into one offscreen WebView shared across the
 * process, drawing that view into a transparent bitmap and pushing the bitmap to every placed
 * instance of this provider. Update, option-change and refresh broadcasts lead to updateWidget,
 * which attaches tap targets and loads or reloads the page. If the widget size is still zero it
 * retries through a delayed update broadcast instead. When the page finishes loading, the
 * WebViewClient arms redrawCount and drawWidget repaints once a second until the counter runs out.
 */
package jp.co.oblato.monsterstrike.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.oblato.monsterstrike.LogUtil;
import jp.co.oblato.monsterstrike.SplashActivity;
import jp.co.oblato.monsterstrike.lib.R;

public class MonstAppWidget extends AppWidgetProvider {

	/**
	 * Static, so the loaded page survives across provider instances in the same process; it is
	 * created only on the first call to prepareWebView.
	 */
	private static WebView webView;

	/**
	 * Number of further one-second repaints drawWidget will schedule; onPageFinished sets it to
	 * 10.
	 */
	private static int redrawCount = 0;

	private Context context = null;
	/**
	 * Matched in onReceive against the action of the broadcast sent when the user taps R.id.m.
	 */
	private String refreshAction = "monst_widget_refresh";
	private String updateAction = "monst_widget_update";

	static Context getContext(MonstAppWidget widget) {
		return widget.context;
	}

	static void setRedrawCount(int count) {
		MonstAppWidget.redrawCount = count;
	}

	/**
	 * The cast applies to densityDpi before dividing, so the scale is fractional: at 420 dpi it is
	 * 2.625, so 100 dp rounds 262.5 to 263 px.
	 */
	public static float dp2Pixels(float dp) {
		return (float) Math.round(dp * ((float) Resources.getSystem()
				.getDisplayMetrics().densityDpi / 160));
	}

	public static float pixels2Dp(float dp) {
		return (float) Math.round(dp / ((float) Resources.getSystem()
				.getDisplayMetrics().densityDpi / 160));
	}



	/**
	 * Either path ends in a page load whose completion fires onPageFinished, which is what starts
	 * the drawing cycle; the client is attached only once, on creation.
	 */
	private WebView prepareWebView(Context context, AppWidgetManager appWidgetManager) {
		LogUtil.d("MonstWidget", "prepareWebView 1");
		String baseURL = context.getString(R.string.y);
		String baseURL2 = context.getString(R.string.y);

		if (webView == null) {
			LogUtil.d("MonstWidget", "prepareWebView 2 make new view");
			webView = new WebView(context);

			webView.setBackgroundColor(0x00000000);
			webView.loadUrl(baseURL2);
			webView.setWebViewClient(createWebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);

		} else {
			LogUtil.d("MonstWidget", "prepareWebView 3 Start Reload");
			// Passing false clears only the in-memory cache and keeps disk files.
			webView.clearCache(false);
			webView.loadUrl(baseURL2);

			LogUtil.d("MonstWidget", "prepareWebView 4 WebView Exist");
		}

		return webView;
	}



	/**
	 * Both targets use request code 0 and immutable PendingIntents; the second sends refreshAction
	 * back to this provider.
	 */
	private void setClickIntents(Context context, RemoteViews remoteViews) {

		Intent monststartIntent = new Intent(context, SplashActivity.class);
		monststartIntent.putExtra("deeplink_type", "schedule");
		int flag = PendingIntent.FLAG_IMMUTABLE;

		PendingIntent intent0x0 = PendingIntent.getActivity(context, 0,
				monststartIntent, flag);
		remoteViews.setOnClickPendingIntent(R.id.l, intent0x0);

		remoteViews.setOnClickPendingIntent(R.id.m,
				createBroadcastIntent(context, refreshAction));
	}

	public class Sizes {
		int minWidth = 0;
		int minHeight = 0;
		int maxWidth = 0;
		int maxHeight = 0;

		/**
		 * Bundle.getInt returns 0 for a missing key, so options the launcher has not reported yet
		 * come out as 0 pixels, which updateWidget treats as not ready.
		 */
		Sizes(Bundle options) {
			minWidth = (int) MonstAppWidget.dp2Pixels(options
					.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
			maxWidth = (int) MonstAppWidget.dp2Pixels(options
					.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
			minHeight = (int) MonstAppWidget.dp2Pixels(options
					.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
			maxHeight = (int) MonstAppWidget.dp2Pixels(options
					.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj instanceof Sizes) {
				Sizes sz = (Sizes) obj;
				result = (minWidth == sz.minWidth && maxWidth == sz.maxWidth
						&& minHeight == sz.minHeight && maxHeight == sz.maxHeight);
			}
			return result;
		}
	}

	/**
	 * Pushes the layout with click intents first, so taps work before any rendered bitmap arrives;
	 * the WebView is only prepared once a real size is known.
	 */
	private void updateWidget(Context context,
							  AppWidgetManager appWidgetManager, int appWidgetId) {
		this.context = context;

		LogUtil.d("MonstWidget", "updateAppWidget 1");

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.d);

		setClickIntents(context, remoteViews);

		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

		Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

		Sizes sz = new Sizes(options);

		LogUtil.d("MonstWidget", "updateAppWidget 2,size=" + sz.minWidth + ","
				+ sz.minHeight + "," + sz.maxWidth + "," + sz.maxHeight);

		if (sz.minWidth != 0 && sz.minHeight != 0) {

			prepareWebView(context, appWidgetManager);

		} else {
			// The retry re-enters through onUpdate and repeats this check every 2 seconds until
			// the launcher reports a nonzero minimum width and height.
			scheduleRetry(context, appWidgetManager, appWidgetId, 2 * 1000);
		}
	}

	public void drawWidget(final Context context) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context,
				MonstAppWidget.class);
		int[] appWidgetId = appWidgetManager.getAppWidgetIds(componentName);

		// Sizing comes from the last id only; the same bitmap is later sent to every instance.
		Bundle options = appWidgetManager
				.getAppWidgetOptions(appWidgetId[appWidgetId.length - 1]);

		Sizes sz = new Sizes(options);

		// Width uses the minimum and height the maximum reported size, e.g. options of 250×110 to
		// 320×180 dp at 160 dpi give a 250×180 px bitmap. A zero size makes createBitmap throw,
		// which the posted runnables catch and print.
		int width = sz.minWidth;
		int height = sz.maxHeight;

		Bitmap bgBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas bgCanvas = new Canvas(bgBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		bgCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

		LogUtil.d("MonstWidget", "drawViewFormWebview cids=" + appWidgetId.length + " count=" + redrawCount + " width=" + width + "," + height);

		LogUtil.d(
				"MonstWidget",
				"drawViewFormWebview ,size="
						+

						options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) + ","
						+ options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) + ","
						+ options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) + ","
						+ options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)

		);

		// An offscreen WebView is never laid out by a parent, so it must be given explicit bounds
		// before draw produces anything.
		webView.layout(0, 0, (int) width, (int) height);

		webView.setDrawingCacheEnabled(true);
		webView.buildDrawingCache();

		webView.draw(bgCanvas);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.d);

		remoteViews.setImageViewBitmap(R.id.k, bgBmp);

		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());

		updateAllWidgets(context, remoteViews);

		// Redraw once a second until the counter runs out
		if (redrawCount > 0) {
			// Handler() binds to the calling thread's looper, the main thread for receiver
			// callbacks and for runnables posted from it.
			new Handler().postDelayed(new Runnable() {
				public void run() {

					try {
						drawWidget(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		}

		redrawCount--;

	}

	public WebViewClient createWebViewClient() {
		WebViewClient webClient = new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				LogUtil.d("MonstWidget", "onPageFinished " + url);

				super.onPageFinished(view, url);
				// Setting the counter before the delayed draw means a page that finishes again
				// restarts the full series of repaints.
				MonstAppWidget.setRedrawCount(10);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							// Reads the context stored by the provider instance that created this
							// client, set in updateWidget or onEnabled.
							drawWidget(getContext(MonstAppWidget.this));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 2500);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {

				try {
					view.stopLoading();
				} catch (Exception e) {
				}

				// Replaces the failed page with an inline placeholder encoded as base64, so later
				// captures show text instead of the error page.
				view.loadData(Base64.encodeToString(
						("<!DOCTYPE html>\n" + "<html>\n" + " <body>\n"
								+ " Loading...\n" + " </body>\n" + "</html>\n")
								.getBytes(), Base64.DEFAULT), "text/html", "base64");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};

		return webClient;
	}

	protected PendingIntent createBroadcastIntent(Context context, String action) {
		// Explicit intent to this class, so onReceive gets the action without any intent filter.
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);

		int flag = PendingIntent.FLAG_IMMUTABLE;

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, flag);

		return pendingIntent;
	}

	public void updateAllWidgets(Context context, RemoteViews remoteViews) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context,
				MonstAppWidget.class);

		int[] appWidgetId = appWidgetManager.getAppWidgetIds(componentName);

		// updateAppWidget replaces the whole view set, so click intents are re-attached before
		// every push.
		setClickIntents(context, remoteViews);

		for (int i = 0; i < appWidgetId.length; i++) {

			appWidgetManager.updateAppWidget(appWidgetId[i], remoteViews);
		}
	}

	public void scheduleRetry(Context context,
							  AppWidgetManager appWidgetManager, int appWidgetId, int waitTime) {

		LogUtil.d("MonstWidget", "wait And Try");

		Intent intent = new Intent(context, MonstAppWidget.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { appWidgetId });

		// Each widget id is used as the request code, so retries for different ids get separate
		// PendingIntents, and FLAG_UPDATE_CURRENT refreshes the ids extra on reuse.
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;

		flag |= PendingIntent.FLAG_IMMUTABLE;

		final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				appWidgetId, intent, flag);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					pendingIntent.send();
				} catch (PendingIntent.CanceledException e) {

					e.printStackTrace();
				}
			}
		}, waitTime);

	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
										  AppWidgetManager appWidgetManager, int appWidgetId,
										  Bundle options) {

		Sizes sz = new Sizes(options);

		LogUtil.d(
				"MonstWidget",
				"onAppWidgetOptionsChanged ,size="
						+

						options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) + ","
						+ options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) + ","
						+ options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) + ","
						+ options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)

		);

		// A resize restarts the full load-and-draw cycle so the bitmap matches the new size.
		updateWidget(context, appWidgetManager, appWidgetId);

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				options);
	}

	@Override
	public void onEnabled(Context context) {
		LogUtil.d("MonstWidget", "onEnabled");
		// Stored so getContext has a value before any updateWidget call on this instance.
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The superclass turns standard widget broadcasts, including the retry sent by
		// scheduleRetry, into onUpdate and the other callbacks.
		super.onReceive(context, intent);
		if (refreshAction.equals(intent.getAction())) {

			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName componentName = new ComponentName(context,
					MonstAppWidget.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
			if (appWidgetIds.length > 0) {
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.d);
				// Resets all instances to the bare layout with tap targets, then reloads the page
				// for the first id, which triggers a fresh drawing series.
				updateAllWidgets(context, views);
				LogUtil.d("MonstWidget", "onReceive Refresh " + appWidgetIds[0]);

				updateWidget(context, appWidgetManager, appWidgetIds[0]);
			}
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {

		try {
			// Only the first id is loaded because one bitmap serves all instances; an empty array
			// throws here and only the exception message is logged.
			updateWidget(context, appWidgetManager, appWidgetIds[0]);
		} catch (Exception e) {

			LogUtil.d("MonstWidget", e.getMessage());

		}
	}

	@Override
	public void onDisabled(Context context) {

	}

}
