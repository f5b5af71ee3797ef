/*
 * Tests the in-game web pages: Cocos2dxWebView shows a titled page over the game and reports page
 * results and script calls to the engine, Cocos2dxWebLink shows a banner and sends followed links
 * out of the game, and execWebBrowser opens a browser. Each test builds a FeaturesStart, steps a
 * page by calling its WebViewClient directly, runs posted work with FeaturesStart.idle and reads
 * the engine-call text. tearDown closes start.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxWebViewTest {
    private FeaturesStart start;

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void aCompletedPageReportsShareSuccessAndScriptReachesTheEngine() throws Exception {
        start = new FeaturesStart();

        Cocos2dxWebView page = new Cocos2dxWebView();
        // The page counts as open as soon as it is constructed, before any URL is loaded.
        assertTrue(Cocos2dxWebView.isOpenWebView());
        page.loadURL("Share", "https://share.example/post/index.html");
        // The 42 given here comes back as the first argument of nativeCalledFromJS below.
        page.setJavascriptIf(42L);
        FeaturesStart.idle();
        WebView view = Cocos2dxWebView.getWebView(page);
        assertEquals("https://share.example/post/index.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Share", ((TextView) start.game.findViewById(jp.co.oblato.monsterstrike.lib.R.id.title_text)).getText().toString());

        // The interface comes back as a plain Object, so its call method is found and invoked by
        // reflection, as page script would call it.
        Object script = shadowOf(view).getJavascriptInterface("Cocos2dx");
        script.getClass().getMethod("call", String.class).invoke(script, "posted");
        assertTrue(start.engine.text().contains("engine: Cocos2dxWebView.nativeCalledFromJS(42, \"posted\")"));
        // evaluateJS runs script by loading a javascript: URL, which getLastLoadedUrl shows after
        // idling.
        page.evaluateJS("refresh()");
        FeaturesStart.idle();
        assertEquals("javascript:refresh()", shadowOf(view).getLastLoadedUrl());

        // Finishing on complete.html ends the share: the engine hears shareSuccess and the page is
        // neither open nor displayed.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://share.example/post/complete.html");
        FeaturesStart.idle();
        assertTrue(start.engine.text().contains("engine: MonsterStrike.shareSuccess()"));
        assertFalse(Cocos2dxWebView.isOpenWebView());
        assertFalse(Cocos2dxWebView.isDispWebView());
    }

    @Test
    public void closeReportsShareFailedAndCaptchaCancel() {
        start = new FeaturesStart();

        Cocos2dxWebView page = new Cocos2dxWebView();
        page.loadURL("Check", "https://check.example/captcha/index.html");
        FeaturesStart.idle();
        // another host's check_failed page ends nothing
        WebView view = Cocos2dxWebView.getWebView(page);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://other.example/captcha/check_failed");
        assertTrue(Cocos2dxWebView.isOpenWebView());

        // the host tracks no focus: on a device the WebView has it here
        shadowOf(start.game).setCurrentFocus(view);
        start.game.findViewById(jp.co.oblato.monsterstrike.lib.R.id.close_button).performClick();
        FeaturesStart.idle();
        String out = start.engine.text();
        // Closing reports both a failed share and a cancelled check, and no failed check.
        assertTrue(out, out.contains("engine: MonsterStrike.shareFailed()"));
        assertTrue(out.contains("engine: MonsterStrike.reCaptchaCancel()"));
        assertFalse(out.contains("reCaptchaFailed"));
        assertFalse(Cocos2dxWebView.isOpenWebView());
    }

    @Test
    public void aBannerLinkOpensOutsideTheGame() {
        start = new FeaturesStart();

        Cocos2dxWebLink banner = new Cocos2dxWebLink();
        banner.loadURL("https://banner.example/");
        FeaturesStart.idle();
        WebView view = Cocos2dxWebLink.getWebView();
        assertEquals("https://banner.example/", shadowOf(view).getLastLoadedUrl());

        // The client intercepts the banner link, returning true, and starts an ACTION_VIEW for it
        // outside the game.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://shop.example/item"));
        Intent opened = start.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/item", opened.getDataString());
        // no installed app takes this one: the banner stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=jp.example"));

        // destroy clears the banner's WebView, so getWebView returns null afterwards.
        Cocos2dxWebLink.destroy();
        FeaturesStart.idle();
        assertEquals(null, Cocos2dxWebLink.getWebView());
    }

    @Test
    public void execWebBrowserOpensTheBrowserOrSaysThereIsNone() {
        start = new FeaturesStart();

        MonsterStrike.execWebBrowser("https://news.example/");
        assertEquals("https://news.example/", start.nextStartedActivity().getDataString());

        // With activity checking on no browser resolves, and an alert with the fixed message is
        // shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MonsterStrike.execWebBrowser("https://news.example/");
        FeaturesStart.idle();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No application can open this page.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aShortOrMailLinkKeepsThePageAndClosingLeavesNoLayer() {
        start = new FeaturesStart();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ViewGroup content = start.game.findViewById(android.R.id.content);
        // The child count taken before opening lets the end of the test check that the page
        // removed every layer it added.
        int layers = content.getChildCount();

        Cocos2dxWebView page = new Cocos2dxWebView();
        page.loadURL("Help", "https://help.example/index.html");
        FeaturesStart.idle();
        WebView view = Cocos2dxWebView.getWebView(page);
        // about: is left to the WebView (false), while mailto: is intercepted (true) even with no
        // mail app installed, and the page stays.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "about:"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@help.example"));
        shadowOf(start.game).setCurrentFocus(view);
        start.game.findViewById(jp.co.oblato.monsterstrike.lib.R.id.close_button).performClick();
        FeaturesStart.idle();
        assertEquals(layers, content.getChildCount());
    }
}
