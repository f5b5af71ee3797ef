package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

/**
 * Static holder for the debug overlay. Call setContext with an Activity before anything else,
 * because every method here and every Runnable in this package casts context to Activity.
 */
public class MSAndroidTest
{

    public class WebViewPluginInterface {

    }
    /**
     * Native methods must be linked from a loaded native library, or calling them throws
     * UnsatisfiedLinkError.
     */
    private native void nativeCalledFromJS(long callbackId, String script);
    public native void setJavaData(String data);
    public native void setJavaPhase(int phase);
    public native void setInvitateSelectedUserData(String userId, String userData);
    public native void cancelInvitateSelected();


    public static Context context;
    public static WebView webView;
    public static FrameLayout layout;
    public static View debugView;
    public static TextView titleText;
    public static ListView listView;
    public static Button closeButton;
    public static TextView contactsText;
    public static SimpleAdapter adapter;


    public static MSAndroidTest getInstance()
    {
        return null;
    }

    public static void setContext(Context context)
    {
         MSAndroidTest.context = context;
    }

    /**
     * Returns at once when no context is set. The top margin is a tenth of the display height: a
     * 1920 px tall display gives 192.
     */
    public static void setWindowSize() {
        if (MSAndroidTest.context == null) {
            return;
        }

        if (titleText != null) {
            titleText = null;
        }
        Display display = ((WindowManager)((Activity) MSAndroidTest.context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = display.getHeight() / 10;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(display.getHeight() / 2, display.getWidth() / 2, Gravity.NO_GRAVITY);
        (layoutParams).setMargins(0, height, 0, 0);
    }

    public static void setTitle(String title) {
        if (MSAndroidTest.context == null) {
            return;
        }
        // Drops the cached view so the lookup below always reads it from the current activity
        // layout.
        if (MSAndroidTest.titleText != null) {
            MSAndroidTest.titleText = null;
        }
        Display display = ((WindowManager)((Activity) MSAndroidTest.context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Font size is 2% of the display height, so 1920 gives 38.4. The size is applied in
        // raw pixels.
        float fontsize = (float) (display.getHeight() * 0.02);
        LogUtil.d("fontsize", String.valueOf(fontsize));
        // findViewById returns null if the current layout has no TitleText, and the calls below
        // would then throw.
        MSAndroidTest.titleText = ((TextView) ((Activity) MSAndroidTest.context).findViewById(R.id.TitleText));
        MSAndroidTest.titleText.setText(title);
        MSAndroidTest.titleText.setTextColor(Color.argb(255, 0, 0, 0));
        MSAndroidTest.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        // Top padding is 1.5% of the height, truncated: 1920 gives 28.
        int height = (int) (display.getHeight() * 0.015);
        MSAndroidTest.titleText.setPadding(0, height, 0, 0);
    }
}
