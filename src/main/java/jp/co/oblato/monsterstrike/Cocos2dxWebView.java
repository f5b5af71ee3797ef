/*
 * Shows one web page in a full-screen Android WebView placed over the activity and reports how the
 * page ended to the MonsterStrike callbacks. The constructor builds the views on the UI thread and
 * blocks its caller until they exist. loadURL then sizes the title bar and WebView, records the
 * start URL and makes both visible, and destroy tears everything down. The activity, root layout,
 * overlay, close button and open flag are static, so only one page is open at a time, while each
 * instance holds its own WebView and start URL. A finished page whose last path segment is
 * complete, check_success or check_failed on the start URL's host ends the session, as do the
 * close button and the back key.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import jp.co.oblato.monsterstrike.lib.R;
import org.cocos2dx.lib.Cocos2dxActivity;

public class Cocos2dxWebView {

    /**
     * Null until the constructor's UI-thread task runs and again after destroy; every public
     * method checks it before posting work, so an empty instance does nothing.
     */
    private WebView webView = null;
    /**
     * Start URL set by loadURL; onPageFinished compares each finished page's host with this one.
     */
    private String url = null;
    /**
     * Cast to Activity everywhere, so it must be an Activity, and it must be set through
     * setContext before any instance is built.
     */
    private static Context context;
    /**
     * Full-screen container added to the activity's content; destroy removes it from the activity and
     * drops this reference, so the next constructor adds a new container.
     */
    private static FrameLayout rootLayout;
    private static Button closeButton;
    private static View overlay;
    private static TextView titleText;
    /**
     * True from the start of construction until destroy's UI task finishes or the constructor's
     * wait is interrupted; it blocks a second session.
     */
    private static boolean opened;
    /**
     * Set when the configuration changes while a page is open; MonsterStrike then skips its own
     * system UI adjustment, and destroy makes it up.
     */
    private static boolean configurationChangedWhileOpen;

    public static void markConfigurationChangedWhileOpen() {
        configurationChangedWhileOpen = true;
    }

    // 画面を開いている最中か.
    public static boolean isOpenWebView() {
        // Also true while the views are still being built on the UI thread, before isDispWebView
        // turns true.
        return opened;
    }

    // 画面が開いているかを判定します.
    public static boolean isDispWebView() {
        // Judged only by whether the root layout exists, not by whether the WebView is visible;
        // the constructor's UI task creates it and destroy clears it.
        boolean isDisped = false;
        if(rootLayout != null)
        {
            isDisped = true;
        }

        return isDisped;
    }

    private native void nativeCalledFromJS(long handle, String message);

    /**
     * Registered with the page under the name Cocos2dx by setJavascriptIf and keeps the native
     * handle given there.
     */
    class WebViewPluginInterface {
        private final long handle;

        public WebViewPluginInterface(long handle) {
            this.handle = handle;
        }

        @JavascriptInterface
        public void call(String message) {
            nativeCalledFromJS(handle, message);
        }

    }

    /**
     * Must be called with the game's Activity before construction, since every other method casts
     * this value.
     */
    public static void setContext(Context contextArg) {
        context = contextArg;
    }

    /**
     * コンストラクタ
     * コンテキスト未設定の場合はWebViewはnullのまま
     */
    public Cocos2dxWebView() {
        // Without a context nothing is built, and the null webView makes every later method return
        // at once.
        if (context == null) {
            webView = null;
            url = null;
            opened = false;
        }
        else
        {
            // すでに画面を開いているので何もしない.
            if (opened) {
                // Leaves webView null, so this second instance is inert and the session already
                // open is untouched.
                return;
            }
            // Claimed before the UI task is posted, so another constructor started in the meantime
            // sees the session as taken.
            opened = true;

            // The latch holds the constructor until the UI thread has created and wired the
            // WebView, so a loadURL call right after construction finds webView set.
            final CountDownLatch latch = new CountDownLatch(1);
            // UIスレッド内で行う必要があるので以下のコーディングが必要
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // WebView must be created on the UI thread, which is why all setup sits inside
                    // this Runnable.
                    Cocos2dxWebView.setWebView(Cocos2dxWebView.this, new WebView((Activity)Cocos2dxWebView.getContext()));

                    WindowManager wm = (WindowManager)((Activity)Cocos2dxWebView.getContext()).getSystemService(Context.WINDOW_SERVICE);
                    Display disp = wm.getDefaultDisplay();
                    //ルートレイアウトを追加
                    if(Cocos2dxWebView.getRootLayout() == null)
                    {
                        // Created only when absent; it fills the activity and is focusable so
                        // loadURL can move focus into it.
                        Cocos2dxWebView.setRootLayout(new FrameLayout(Cocos2dxWebView.getContext()));
                        ((Activity)Cocos2dxWebView.getContext()).addContentView(Cocos2dxWebView.getRootLayout(),
                                new LayoutParams(LayoutParams.MATCH_PARENT,
                                                 LayoutParams.MATCH_PARENT));

                        Cocos2dxWebView.getRootLayout().setFocusable(true);
                        Cocos2dxWebView.getRootLayout().setFocusableInTouchMode(true);
                    }

                    // The overlay is inflated fresh each session with an opaque background; it is
                    // added before the WebView, so the WebView is drawn on top of it.
                    Cocos2dxWebView.setOverlay(((Activity)Cocos2dxWebView.getContext()).getLayoutInflater().inflate(R.layout.webview_overlay, null));
                    Cocos2dxWebView.getOverlay().setBackgroundColor(Color.argb(255, 204, 255, 255));
                    Cocos2dxWebView.getOverlay().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                        // Every touch is consumed so taps never reach the game views below;
                        // performClick on release keeps the normal click behaviour.
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            v.performClick();
                        }
                         return true;
                    }
                    });
                    Cocos2dxWebView.getRootLayout().addView(Cocos2dxWebView.getOverlay(),
                        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

                    // Button size scales with the height of a 9:16 area that fits the display,
                    // e.g. 1080x2400 gives min(2400, 1080*16/9=1920)=1920, so height 0.08*1920=153
                    // px and width 0.15*1920=288 px.
                    if(Cocos2dxWebView.getCloseButton() == null)
                    {
                        //WebViewのボタンサイズの調整
                        double buttonWidth = 0.15;
                        double buttonHeight = 0.08;
                        float displayWidth = disp.getWidth();
                        float displayHeight = disp.getHeight();
                        double webView_height = Math.min(displayHeight, displayWidth * 16.0f / 9.0f);

                        // Found through the activity, which works because the overlay holding it
                        // was just added to the content.
                        Cocos2dxWebView.setCloseButton((Button)((Activity)Cocos2dxWebView.getContext()).findViewById(R.id.close_button));
                        Cocos2dxWebView.getCloseButton().setHeight((int)(buttonHeight * webView_height));
                        Cocos2dxWebView.getCloseButton().setWidth((int)(buttonWidth * webView_height));
                    }

                    // Closing reports both a failed share and a cancelled reCAPTCHA before tearing
                    // down, the same as the back key.
                    Cocos2dxWebView.getCloseButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //キーボードを閉じる
                            InputMethodManager inputMethodManager = (InputMethodManager)Cocos2dxWebView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(((Activity)Cocos2dxWebView.getContext()).getCurrentFocus().getWindowToken(),
                             0);
                            MonsterStrike.shareFailed();
                            MonsterStrike.reCaptchaCancel();
                             destroy();
                        }
                    });

                    // WebView and overlay stay hidden until loadURL shows them, so nothing appears
                    // before a page is requested.
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setVisibility(View.GONE);
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setFocusable(true);
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setFocusableInTouchMode(true);
                    Cocos2dxWebView.getOverlay().setVisibility(View.GONE);
                    Cocos2dxWebView.getRootLayout().addView(Cocos2dxWebView.getWebView(Cocos2dxWebView.this),
                        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setWebChromeClient(new WebChromeClient());
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setWebViewClient(new WebViewClient() {

                        // ページ読み込み完了時発行
                        @Override
                        public void onPageFinished (WebView view, String url) {
                            super.onPageFinished(view, url);
                            // Any exception here, such as a host that is null, is swallowed, and
                            // the page then simply stays open.
                            try {
                                Uri init_Url = Uri.parse(Cocos2dxWebView.getUrl(Cocos2dxWebView.this));
                                Uri finish_Url = Uri.parse(url);
                                String lastPath = finish_Url.getLastPathSegment();

                                // A URL with no path segments, such as a bare host, can never end
                                // the session.
                                if (lastPath == null) {
                                    return;
                                }

                                int lastDotIndex = lastPath.lastIndexOf(".");

                                if (lastDotIndex != -1) {
                                    lastPath = lastPath.substring(0, lastDotIndex);
                                }

                                // Each match calls its MonsterStrike callback first and then
                                // destroy; any other segment leaves the page open.
                                if (init_Url.getHost().equals(finish_Url.getHost()) && (lastPath != null) && lastPath.equals("complete")) {
                                    MonsterStrike.shareSuccess();
                                    destroy();
                                }
                                else if (init_Url.getHost().equals(finish_Url.getHost()) && (lastPath != null) && lastPath.equals("check_success")) {
                                    MonsterStrike.reCaptchaSuccess();
                                    destroy();
                                }
                                else if (init_Url.getHost().equals(finish_Url.getHost()) && (lastPath != null) && lastPath.equals("check_failed")) {
                                    MonsterStrike.reCaptchaFailed();
                                    destroy();
                                }
                            }catch (Exception e){
                            }
                        }
                         // ページ読み込み開始時発行
                         @Override
                         public void onPageStarted (WebView view, String url, Bitmap favicon) {
                              super.onPageStarted(view, url, favicon);
                         }

                        // Only mailto: links are handed to a mail app through ACTION_SENDTO, after
                        // which the current page is reloaded and loading is cancelled by returning
                        // true; every other URL returns false so the WebView loads it itself.
                        @Override
                        public boolean shouldOverrideUrlLoading (WebView view, String url) {
                            // 起動するIntent
                            Intent intent = null;
                            // mailto:から始まる時は、メーラーを起動する
                            if (url.startsWith("mailto:")) {
                               intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            }
                            if (intent != null) {
                                // startActivityでActivity遷移
                                try {
                                    Cocos2dxWebView.getContext().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                }

                                // WebViewを再読み込みする
                               Cocos2dxWebView.getWebView(Cocos2dxWebView.this).reload();
                                return true;
                            }
                            return false;
                        }
                    });

                    WebSettings webSettings = Cocos2dxWebView.getWebView(Cocos2dxWebView.this).getSettings();

                    // WebView画面で戻るボタンを押したときの処理
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent event) {
                            // The back key ends the session with the same failure and cancel
                            // reports as the close button.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                MonsterStrike.shareFailed();
                                MonsterStrike.reCaptchaCancel();
                                destroy();
                                return true;
                            }
                            return false;
                        }
                    });

                    webSettings.setSupportZoom(false);
                    // Zoom is turned off and plugin state is set to on; JavaScript stays off until
                    // setJavascriptIf runs.
                    webSettings.setPluginState(PluginState.ON);

                    // Webviewを開いた段階でステータスバー、ソフトキーの表示を行う
                    Window window = ((Activity)Cocos2dxWebView.getContext()).getWindow();
                    // On Android 11 and later the status and navigation bars are shown through
                    // WindowInsetsController with swipe-transient behaviour; on Android 10 the
                    // flags are replaced by LAYOUT_STABLE alone, which clears any hide flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowInsetsController controller = window.getInsetsController();
                        if (controller != null) {
                            // ステータスバーとソフトキー両方を表示
                            controller.show(WindowInsets.Type.statusBars()
                                    | WindowInsets.Type.navigationBars());
                            // 一時的に全画面表示が解除されたときにすべてのバーをすぐに非表示にせず、スワイプで一時的に表示する設定にセット
                            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                        }
                    }
                    else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }

                    // On full-screen style devices, Android 9 and older without the user's
                    // full-screen setting get a full-screen layout and window flag; all others
                    // keep only LAYOUT_STABLE.
                    if (Cocos2dxActivity.isFullScreenStyleDevice())
                    {
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !Cocos2dxActivity.getUserFullScreenSetting())
                        {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                        else {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }
                    }
                    // Releasing the latch must stay the last step, so the waiting constructor
                    // returns only after the WebView is fully wired.
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch(InterruptedException e) {
                // An interrupted wait marks this instance empty and the session closed, but the UI
                // task already posted is not cancelled.
                webView = null;
                url = null;
                opened = false;
            }
        }
    }

    /**
     * 破棄
     */
    public void destroy() {
        // Does nothing once webView is null; the teardown itself runs later on the UI thread, so
        // the fields are still set when this returns.
        if ((context != null) && (webView != null)) {
            final Activity activity = (Activity)context;
            // UIスレッド内で行う必要があるので以下のコーディングが必要
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // キーボードを閉じておく
                    View currentFocus = activity.getCurrentFocus();
                    // The keyboard is hidden first, while the focused view still has its window
                    // token.
                    if(currentFocus != null)
                    {
                        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                         0);
                    }
                    // Checked again on the UI thread because another queued destroy may already
                    // have cleared it.
                    if(Cocos2dxWebView.getWebView(Cocos2dxWebView.this) != null)
                    {
                        Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setVisibility(View.GONE);
                        // オーバーレイを非表示
                        if(Cocos2dxWebView.getOverlay() != null)
                        {
                            Cocos2dxWebView.getOverlay().setVisibility(View.GONE);
                        }
                        if(Cocos2dxWebView.getRootLayout() != null)
                        {
                            // WebViewを取り除く
                            if(Cocos2dxWebView.getWebView(Cocos2dxWebView.this) != null)
                            {
                                // Views are detached from the root layout before the WebView is
                                // destroyed.
                                Cocos2dxWebView.getRootLayout().removeView(Cocos2dxWebView.getWebView(Cocos2dxWebView.this));
                            }
                            if(Cocos2dxWebView.getOverlay() != null)
                            {
                                Cocos2dxWebView.getRootLayout().removeView(Cocos2dxWebView.getOverlay());
                            }
                        }
                        Cocos2dxWebView.getWebView(Cocos2dxWebView.this).stopLoading();
                        // Clearing the clients keeps late page callbacks from running destroy
                        // again on a destroyed view.
                        Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setWebChromeClient(null);
                        Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setWebViewClient(null);

                        Cocos2dxWebView.getWebView(Cocos2dxWebView.this).destroy();

                        // ステータスバー、ソフトキーの表示設定
                        Window window = ((Activity)Cocos2dxWebView.getContext()).getWindow();
                        // Restores the system bars the same way the constructor set them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            WindowInsetsController controller = window.getInsetsController();
                            if (controller != null) {
                                // ステータスバーとソフトキー両方を表示
                                controller.show(WindowInsets.Type.statusBars()
                                        | WindowInsets.Type.navigationBars());
                                // 一時的に全画面表示が解除されたときにすべてのバーをすぐに非表示にせず、スワイプで一時的に表示する設定にセット
                                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                            }
                        }
                        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }

                        // DecorViewにフォーカスを戻す
                        try {
                            // Focus goes back to the decor view so key input returns to the game;
                            // any failure here is ignored.
                            window.getDecorView().requestFocus();
                        }catch(Exception e) {}

                        if (Cocos2dxActivity.isFullScreenStyleDevice()) {
                            // On full-screen style devices MonsterStrike.ins.judgeSystemUI is left
                            // to choose the final system UI state.
                            MonsterStrike.ins.judgeSystemUI();
                        }

                        // Clearing the statics ends the session: isDispWebView and isOpenWebView
                        // turn false and the next constructor rebuilds the layout, overlay and
                        // close button.
                        FrameLayout root = Cocos2dxWebView.getRootLayout();
                        if (root != null && root.getParent() instanceof ViewGroup) {
                            ((ViewGroup)root.getParent()).removeView(root);
                        }
                        Cocos2dxWebView.setRootLayout(null);

                        Cocos2dxWebView.setWebView(Cocos2dxWebView.this, null);
                        Cocos2dxWebView.setOverlay(null);
                        Cocos2dxWebView.setCloseButton(null);
                        Cocos2dxWebView.setTitleText(null);
                        Cocos2dxWebView.setOpened(false);

                        Cocos2dxWebView.setUrl(Cocos2dxWebView.this, null);

                        if (configurationChangedWhileOpen) {
                            configurationChangedWhileOpen = false;
                            MonsterStrike.ins.judgeSystemUI();
                            MonsterStrike.ins.applyShortAspectScreenAdjustment();
                        }
                    }
                }
            });
        }
    }

    /**
     * These static accessors are the route by which the anonymous Runnables and listeners read and
     * write the instance and static fields.
     */
    static WebView getWebView(Cocos2dxWebView view) {
        return view.webView;
    }

    static FrameLayout getRootLayout() {
        return Cocos2dxWebView.rootLayout;
    }

    /**
     * Javascript実行
     * @param js 実行するJavascript
     */
    public void evaluateJS(final String js) {
        // Runs the script by loading a javascript: URL on the UI thread, e.g. "f()" becomes
        // "javascript:f()"; the text is appended as is, and it runs only once JavaScript is
        // enabled by setJavascriptIf.
        if ((context != null) && (webView != null)) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Javascriptを実行
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).loadUrl("javascript:" + js);
                }
            });
        }
    }

    /**
     * URLのロード
     * @param title タイトルとして表示する文字列
     * @param url ロードするURLとして扱う文字列
     */
    public void loadURL(final String title, final String url) {
        // Sizes are computed on the calling thread; only the layout changes and the load are
        // posted to the UI thread.
        if ((context != null) && (webView != null)) {
            Activity activity = (Activity)context;

            //WebViewのサイズ計算
            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            float displayWidth = disp.getWidth();
            float displayHeight = disp.getHeight();
            // The WebView is pushed down by 10% of the fitted 9:16 height, e.g. 1080x2400 gives
            // 1920 and a 192 px top margin, which the title bar then fills.
            float webViewSize = Math.min(displayHeight, displayWidth * 16.0f / 9.0f);
            float realWidth = displayWidth;
            int layoutTop = (int)(webViewSize * 0.1);
            final FrameLayout.LayoutParams webViewParams =
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                 LayoutParams.MATCH_PARENT,
                                                 Gravity.NO_GRAVITY);
            webViewParams.setMargins(0, layoutTop, 0, 0);

            // タイトルの文字位置とフォントサイズの調整
            final double Rate = 0.3;
            final float titleSizeAdjust = 0.55f;
            // The font starts at 30% of the bar height, e.g. 57.6 px for 192, and is capped so the
            // title fits: width 1080 with a 20-character title gives 1080*0.55/20=29.7 px, which
            // wins.
            float fontSize = (float)(layoutTop * Rate);
            LogUtil.d("fontsize", String.valueOf(fontSize));
            titleText = (TextView) ((Activity)Cocos2dxWebView.getContext()).findViewById(R.id.title_text);
            titleText.setText(title);
            titleText.setTextColor(Color.argb(255, 0, 0, 0));
            // The length check keeps an empty title from dividing by zero; it then keeps the
            // uncapped size.
            if(title.length() > 0) {
                fontSize = Math.min((float)(realWidth * titleSizeAdjust / title.length()), fontSize);
            }
            // Pixel units keep the size in the same pixels as the calculation above, unscaled by
            // density.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.0f);

            // The title bar is given exactly the WebView's top margin, so the two meet without a
            // gap.
            layoutParams.height = layoutTop;
            // ロードするURLをWebView自身に渡す
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) ((Activity)Cocos2dxWebView.getContext()).findViewById(R.id.title_bar)).setLayoutParams(layoutParams);
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setLayoutParams(webViewParams);
                    // The cache is cleared on every load, so each page is fetched again.
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).clearCache(true);

                    // The start URL is recorded before loading, since onPageFinished compares
                    // finished pages against it.
                    Cocos2dxWebView.setUrl(Cocos2dxWebView.this, url);
                    // URL読み込み
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).loadUrl(url);
                    // WebView表示
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).setVisibility(View.VISIBLE);
                    // Focus moves to the root layout and then the WebView, so the back key reaches
                    // the WebView's key listener.
                    Cocos2dxWebView.getOverlay().setVisibility(View.VISIBLE);
                    Cocos2dxWebView.getRootLayout().requestFocus();
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).requestFocus();
                }
            });
        }
    }

    /**
     * Javascriptインターフェースの設定
     * @param handle 呼び出し先のポインタ
     */
    public void setJavascriptIf(final long handle) {
        // Must follow construction, since it needs the WebView; it exposes the handle to the page
        // as Cocos2dx and turns on JavaScript, which evaluateJS relies on.
        if ((context != null) && (webView != null)) {
            // UIスレッドで実行する必要があるため以下のコーディングとする
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).addJavascriptInterface(new WebViewPluginInterface(handle), "Cocos2dx");
                    Cocos2dxWebView.getWebView(Cocos2dxWebView.this).getSettings().setJavaScriptEnabled(true);
                }
            });
        }
    }

    static String getUrl(Cocos2dxWebView view) {
        return view.url;
    }

    static void setUrl(Cocos2dxWebView view, String url) {
        view.url = url;
    }

    static void setWebView(Cocos2dxWebView view, WebView webView_) {
        view.webView = webView_;
    }

    static void setRootLayout(FrameLayout rootLayout_) {
        Cocos2dxWebView.rootLayout = rootLayout_;
    }

    static void setCloseButton(Button CloseButton_) {
        Cocos2dxWebView.closeButton = CloseButton_;
    }

    static Button getCloseButton() {
        return Cocos2dxWebView.closeButton;
    }

    static void setOpened(boolean opened_) {
        Cocos2dxWebView.opened = opened_;
    }

    static View getOverlay() {
        return Cocos2dxWebView.overlay;
    }

    static void setOverlay(View overlay_) {
        Cocos2dxWebView.overlay = overlay_;
    }

    static void setTitleText(TextView titleText_) {
        Cocos2dxWebView.titleText = titleText_;
    }

    static Context getContext() {
        return Cocos2dxWebView.context;
    }
}
