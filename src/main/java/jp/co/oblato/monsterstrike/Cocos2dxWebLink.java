/*
 * Manages one WebView inside a shared FrameLayout laid over the Activity content. Native code uses
 * it to show a page as a banner, run script in the page and expose a handle-carrying object to
 * JavaScript. The constructor builds the view on the UI thread and waits until it exists; later
 * calls post their work to the UI thread and do nothing when the context or view is missing. All
 * state is static, so only one WebView exists at a time and destroy releases it.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.concurrent.CountDownLatch;

public class Cocos2dxWebLink {
  private static final String TAG = "Cocos2dxWebLink";

  private static Context sContext = null;

  private native void nativeCalledFromJS(long handle, String args);

  private static MonsterStrike ins = null;

  private static WebView mWebView;
  private static FrameLayout sLayout;

  class WebViewPluginInterface {
    /**
     * Holds the native handle passed to setJavascriptIf, which registers it under the name
     * Cocos2dx.
     */
    private final long handle;

    public WebViewPluginInterface(long handle) {
      this.handle = handle;
    }

    @JavascriptInterface
    public void call(String message) {
      nativeCalledFromJS(handle, message);
    }
  }

  static WebView getWebView() {
    return mWebView;
  }

  static Context getContext() {
    return sContext;
  }

  static FrameLayout getLayout() {
    return sLayout;
  }

  static void setWebView(WebView view) {
    mWebView = view;
  }

  public Cocos2dxWebLink() {

    if (sContext != null) {
      // Blocks the caller until the UI-thread setup has run. If the caller is itself the UI
      // thread, runOnUiThread runs the block at once, so the latch is already at zero when
      // awaited.
      final CountDownLatch latch = new CountDownLatch(1);
      ((Activity) sContext)
          .runOnUiThread(
              new Runnable() {
                public void run() {
                  setWebView(new WebView((Activity) getContext()));

                  getWebView().setFocusable(false);
                  getWebView().setFocusableInTouchMode(false);
                  WindowManager window =
                      (WindowManager) ((Activity) getContext()).getSystemService(Context.WINDOW_SERVICE);

                  @SuppressWarnings("deprecation")
                  Display disp = window.getDefaultDisplay();
                  // The layout is created and added to the Activity only once, then reused by
                  // later WebViews until destroy clears it.
                  if (getLayout() == null) {
                    setLayout(new FrameLayout(getContext()));
                    ((Activity) getContext())
                        .addContentView(
                            getLayout(),
                            new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    getLayout().setFocusable(false);
                    getLayout().setFocusableInTouchMode(false);
                  }

                  // Kept hidden until loadURL shows it.
                  getWebView().setVisibility(View.GONE);

                  FrameLayout.LayoutParams lParams =
                      new FrameLayout.LayoutParams(
                          ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
                  getLayout().addView(getWebView(), lParams);
                  getWebView().setWebChromeClient(new WebChromeClient());
                  getWebView()
                      .setWebViewClient(
                          new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                              // Every navigation from the page opens in an outside app through
                              // ACTION_VIEW, and returning true keeps the WebView on its current
                              // page.
                              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                              try {
                                getContext().startActivity(intent);
                              } catch (ActivityNotFoundException e) {
                                LogUtil.d(TAG, "no activity to view url");
                              }
                              return true;
                            }
                          });

                  WebSettings settings = getWebView().getSettings();
                  getWebView()
                      .setOnTouchListener(
                          new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                              // Consuming only ACTION_MOVE stops dragging and scrolling while taps
                              // still reach the page.
                              return (event.getAction() == MotionEvent.ACTION_MOVE);
                            }
                          });
                  settings.setSupportZoom(false);
                  settings.setPluginState(PluginState.ON);
                  latch.countDown();
                }
              });
      try {
        latch.await();
      } catch (InterruptedException e) {
        // When the wait is interrupted, the static view is cleared, so later calls skip their
        // work.
        setWebView(null);
      }
    } else {
      setWebView(null);
    }
  }

  public static void destroy() {
    if (sContext != null && getWebView() != null) {
      ((Activity) sContext)
          .runOnUiThread(
              new Runnable() {
                public void run() {
                  // Checked again because the view may have been cleared between posting and
                  // running.
                  if (getWebView() != null) {
                    getWebView().setFocusable(false);
                    getWebView().setFocusableInTouchMode(false);
                    getWebView().setVisibility(View.GONE);
                    getWebView().stopLoading();
                    getWebView().setWebChromeClient(null);
                    getWebView().setWebViewClient(null);
                    getWebView().destroy();
                    // The layout reference is then dropped, so the next constructor creates and
                    // attaches a new FrameLayout.
                    getLayout().removeView(getWebView());
                    setWebView(null);
                    getLayout().setFocusable(false);
                    getLayout().setFocusableInTouchMode(false);
                    setLayout(null);
                    LogUtil.d(TAG, "destroy");
                  }
                }
              });
    }
  }

  static void setLayout(FrameLayout layout) {
    sLayout = layout;
  }

  public static void setContext(Context context) {
    sContext = context;
  }

  public static void setInstance(MonsterStrike app) {
    ins = app;
  }

  public void evaluateJS(final String js) {
    if (sContext != null && getWebView() != null) {
      ((Activity) sContext)
          .runOnUiThread(
              new Runnable() {
                public void run() {
                  // A javascript: URL makes the loaded page run js.
                  getWebView().loadUrl("javascript:" + js);
                }
              });
    }
  }

  public void loadURL(final String url) {
    if (sContext != null && getWebView() != null) {
      Activity activity = (Activity) sContext;
      WindowManager window =
          (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

      @SuppressWarnings("deprecation")
      Display disp = window.getDefaultDisplay();
      // The banner height is one fifth of the display width, for example 216 px on a 1080 px wide
      // display.
      double scale = (float) disp.getWidth() * 128.0 / 640.0;
      int height = (int) scale;
      final FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.NO_GRAVITY);
      // The top margin puts the banner against the bottom edge: a height of 1920 with a 216 px
      // banner and a 72 px status bar gives 1632.
      params.setMargins(0, disp.getHeight() - height - MonsterStrike.getStatusBarHeight(), 0, 0);
      activity.runOnUiThread(
          new Runnable() {
            public void run() {
              getWebView().setLayoutParams(params);
              // The cache is cleared before every load.
              getWebView().clearCache(true);
              getWebView().loadUrl(url);
              getWebView().setVisibility(View.VISIBLE);
            }
          });
    }
  }

  public void setJavascriptIf(final long handle) {
    if (sContext != null && getWebView() != null) {
      ((Activity) sContext)
          .runOnUiThread(
              new Runnable() {
                public void run() {
                  // JavaScript is switched on only here, so page script cannot run before this
                  // call.
                  getWebView().addJavascriptInterface(new WebViewPluginInterface(handle), "Cocos2dx");

                  WebSettings settings = getWebView().getSettings();
                  settings.setJavaScriptEnabled(true);
                }
              });
    }
  }
}
