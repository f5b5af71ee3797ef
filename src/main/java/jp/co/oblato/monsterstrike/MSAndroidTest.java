/*
 * Builds and tears down a debug overlay on the activity held in the static context field. The
 * overlay is a FrameLayout added to the activity's content, holding an inflated debug screen, a
 * WebView, and optionally a contacts text view or a list. Every view lives in a public static
 * field, so the Runnable tasks share state through these fields, and since they create and change
 * views they need to run on the activity's UI thread. BuildOverlayTask must run before
 * ShowOverlayTask, ShowDebugScreenTask, ShowContactsTask and ShowListTask, which read layout and
 * debugView without null checks; TearDownOverlayTask clears the fields so a later build starts
 * over. The remaining tasks open a mail app, a dialog or a messaging app through the same context.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class MSAndroidTest
{

    public class WebViewPluginInterface {

    }
    /**
     * Declared native, so their bodies come from a native library that must be loaded before any
     * call; no method in this class calls them.
     */
    private native void nativeCalledFromJS(long callbackId, String script);
    public native void setJavaData(String data);
    public native void setJavaPhase(int phase);
    public native void setInvitateSelectedUserData(String userId, String userData);
    public native void cancelInvitateSelected();


    /**
     * Must hold an Activity, not just a Context, because setWindowSize, setTitle and every task
     * cast it to Activity; it is set only through setContext.
     */
    public static Context context;
    /**
     * layout, debugView, webView and closeButton are set by BuildOverlayTask, listView and adapter
     * by BindListTask, and contactsText by ShowContactsTask; TearDownOverlayTask sets most of them
     * back to null.
     */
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

    /**
     * Stores the context that every other method reads; with null, setWindowSize and setTitle
     * return early, but the tasks do not check for null.
     */
    public static void setContext(Context context)
    {
         MSAndroidTest.context = context;
    }

    public static void setWindowSize() {
        if (MSAndroidTest.context == null) {
            return;
        }

        if (titleText != null) {
            titleText = null;
        }
        Display display = ((WindowManager)((Activity) MSAndroidTest.context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A tenth of the display height, used as the top margin: a height of 1920 gives 192.
        int height = display.getHeight() / 10;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(display.getHeight() / 2, display.getWidth() / 2, Gravity.NO_GRAVITY);
        (layoutParams).setMargins(0, height, 0, 0);
    }

    /**
     * Looks up TitleText in the activity's current content on each call, so that view must already
     * be in the content view. The old reference is dropped first, so the field always holds the
     * view found by this call.
     */
    public static void setTitle(String title) {
        if (MSAndroidTest.context == null) {
            return;
        }
        if (MSAndroidTest.titleText != null) {
            MSAndroidTest.titleText = null;
        }
        Display display = ((WindowManager)((Activity) MSAndroidTest.context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Font size is 2% of the display height, so 1920 gives 38.4. The size is applied in
        // raw pixels.
        float fontsize = (float) (display.getHeight() * 0.02);
        LogUtil.d("fontsize", String.valueOf(fontsize));
        MSAndroidTest.titleText = ((TextView) ((Activity) MSAndroidTest.context).findViewById(R.id.TitleText));
        MSAndroidTest.titleText.setText(title);
        MSAndroidTest.titleText.setTextColor(Color.argb(255, 0, 0, 0));
        MSAndroidTest.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        // Top padding is 1.5% of the display height: 1920 gives 28.8, truncated to 28.
        int height = (int) (display.getHeight() * 0.015);
        MSAndroidTest.titleText.setPadding(0, height, 0, 0);
    }

    /**
     * Creates a new WebView on every run and adds it, together with a freshly inflated debug
     * screen, to the shared layout. Running it twice without TearDownOverlayTask in between adds a
     * second pair of views, while the fields point only at the newest pair.
     */
    static class BuildOverlayTask implements Runnable
    {
        @Override
        public final void run()
        {
            WebSettings settings;

            // The WebView takes the activity as its context, and a new one is made on each run
            // even when the layout is reused.
            MSAndroidTest.webView = new WebView((Activity) MSAndroidTest.context);

            Display display = ((WindowManager) ((Activity) MSAndroidTest.context)
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The layout is created and attached once, then reused until TearDownOverlayTask clears it.
            // Division runs before multiplication: a width of 1085 gives 1085/10*9 = 972, with 108 px
            // left padding.
            if (MSAndroidTest.layout == null)
            {
                MSAndroidTest.layout = new FrameLayout(MSAndroidTest.context);
                ((Activity) MSAndroidTest.context).addContentView(MSAndroidTest.layout, new ViewGroup.LayoutParams(
                        display.getWidth() / 10 * 9, display.getHeight() / 10 * 9));
                MSAndroidTest.layout.setPadding(display.getWidth() / 10, display.getHeight() / 10, 0, 0);
                // Making the layout focusable lets ShowOverlayTask, ShowDebugScreenTask and
                // ShowListTask move focus to it with requestFocus.
                MSAndroidTest.layout.setFocusable(true);
                MSAndroidTest.layout.setFocusableInTouchMode(true);
            }

            // 1% of the display height, used as the debug screen's top padding: 1920 gives 19.
            int height = (int) (display.getHeight() * 0.01);

            {
                // Inflated with no parent, so its size comes from the LayoutParams passed to
                // addView below rather than from the XML root.
                MSAndroidTest.debugView = ((Activity) MSAndroidTest.context).getLayoutInflater().inflate(R.layout.debugscreen, null);
                MSAndroidTest.debugView.setPadding(0, height, 0, 0);
                MSAndroidTest.debugView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                MSAndroidTest.debugView.setFocusableInTouchMode(true);
                MSAndroidTest.layout.addView(MSAndroidTest.debugView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

                // The button is found through the activity's findViewById, which searches the
                // whole window content, including the debugView just added. The lookup only runs
                // while closeButton is null, and TearDownOverlayTask clears it so it is found
                // again after the next build.
                if (MSAndroidTest.closeButton == null)
                {
                    // The button height is 8% of the display height: 1920 gives 153 px.
                    int height10 = (int) (display.getHeight() * 0.08);
                    MSAndroidTest.closeButton = (Button) ((Activity) MSAndroidTest.context)
                            .findViewById(R.id.CloseButton);
                    MSAndroidTest.closeButton.setHeight(height10);
                }

                // A new listener is attached on every build, replacing the one from any earlier
                // run.
                MSAndroidTest.closeButton.setOnClickListener(new CloseClickListener(this));
            }

            // Both views start hidden, and ShowOverlayTask shows them. The webView is added after
            // debugView, so the FrameLayout draws it on top.
            MSAndroidTest.webView.setVisibility(View.GONE);
            MSAndroidTest.webView.setFocusable(true);
            MSAndroidTest.webView.setFocusableInTouchMode(true);

            MSAndroidTest.debugView.setVisibility(View.GONE);

            MSAndroidTest.layout.addView(MSAndroidTest.webView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

            // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
            // links to another app.
            MSAndroidTest.webView.setWebChromeClient(new WebChromeClient());
            MSAndroidTest.webView.setWebViewClient(new WebViewClient());

            settings = MSAndroidTest.webView.getSettings();
            settings.setSupportZoom(false);
            settings.setPluginState(WebSettings.PluginState.ON);
        }
    }

    /**
     * One instance is created per BuildOverlayTask run and attached to closeButton.
     */
    static class CloseClickListener implements View.OnClickListener
    {
        public final BuildOverlayTask task;

        public CloseClickListener(BuildOverlayTask task)
        {
            this.task = task;
        }

        @Override
        public final void onClick(View view)
        {
            // always fails with a NullPointerException
            throw null;
        }
    }

    /**
     * Shows the overlay built by BuildOverlayTask. It must run after it, because webView, debugView and
     * layout are read without null checks.
     */
    static class ShowOverlayTask implements Runnable
    {
        @Override
        public final void run()
        {
            FrameLayout.LayoutParams layoutParams = null;

            MSAndroidTest.webView.setLayoutParams(layoutParams);
            MSAndroidTest.webView.loadUrl(null);
            MSAndroidTest.webView.setVisibility(View.VISIBLE);
            MSAndroidTest.debugView.setVisibility(View.VISIBLE);
            // Focus is requested on the layout first and then on the WebView, so the WebView ends
            // up holding focus for key input.
            MSAndroidTest.layout.requestFocus();
            MSAndroidTest.webView.requestFocus();
        }
    }

    /**
     * Handles whichever overlay is present: the WebView overlay when webView is set, otherwise the
     * list overlay when listView is set, and nothing when both are null.
     */
    static class TearDownOverlayTask implements Runnable
    {
        @Override
        public final void run()
        {
            if(MSAndroidTest.webView != null)
            {
                MSAndroidTest.webView.setVisibility(View.GONE);
                MSAndroidTest.debugView.setVisibility(View.GONE);
                MSAndroidTest.layout.removeView(MSAndroidTest.webView);
                MSAndroidTest.layout.removeView(MSAndroidTest.debugView);
                MSAndroidTest.layout.removeView(MSAndroidTest.contactsText);
                // Loading is stopped and both clients are detached before destroy, so no callback
                // reaches the released WebView's clients.
                MSAndroidTest.webView.stopLoading();
                MSAndroidTest.webView.setWebChromeClient(null);
                MSAndroidTest.webView.setWebViewClient(null);
                MSAndroidTest.webView.destroy();
                MSAndroidTest.webView = null;

                // These fields are cleared so that the next BuildOverlayTask run rebuilds the layout
                // and looks the button up again.
                MSAndroidTest.debugView = null;
                MSAndroidTest.closeButton = null;
                // Only the field is cleared; the FrameLayout stays in the activity's content, and
                // the next BuildOverlayTask adds another one.
                MSAndroidTest.layout = null;
                MSAndroidTest.titleText = null;
            }
            else if(MSAndroidTest.listView != null)
            {
                // listView is only hidden, not removed, because BindListTask found it in the
                // activity's own content rather than adding it to layout.
                MSAndroidTest.listView.setVisibility(View.GONE);
                MSAndroidTest.debugView.setVisibility(View.GONE);
                MSAndroidTest.layout.removeView(MSAndroidTest.debugView);
                MSAndroidTest.layout.removeView(MSAndroidTest.contactsText);
                MSAndroidTest.listView = null;
                MSAndroidTest.debugView = null;
                MSAndroidTest.closeButton = null;
                MSAndroidTest.layout = null;
                MSAndroidTest.adapter = null;
            }
        }
    }

    /**
     * Queries the id, lookup key, phone flag and name of every contact, with no selection or sort
     * order, which needs the contacts read permission. Each row goes to the debug log, and all
     * rows are shown in a new TextView laid over the overlay. Each line joins the three read
     * values with no separator: id 7, key abc and name Ann give 7abcAnn.
     */
    static class ShowContactsTask implements Runnable
    {
        @Override
        public final void run()
        {
            Activity activity = (Activity)MSAndroidTest.context;
            Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            StringBuilder builder = new StringBuilder();
            ContentResolver contentResolver = activity.getContentResolver();
            String[] columns = new String[]{
                    Contacts._ID,
                    Contacts.LOOKUP_KEY,
                    Contacts.HAS_PHONE_NUMBER,
                    Contacts.DISPLAY_NAME,
            };
            Cursor cursor = contentResolver.query(
                    Contacts.CONTENT_URI,
                    columns,
                    null, null, null);

            // Position -1 is before the first row, so the loop's first moveToNext lands on row 0,
            // and an empty result skips the loop.
            cursor.moveToPosition(-1);
            while(cursor.moveToNext())
            {
                // The indexes follow the columns array: 0 is the id, 1 the lookup key and 3 the
                // display name; index 2 is not read.
                int contactId = cursor.getInt(0);
                String lookUpKey = cursor.getString(1);
                String displayName = cursor.getString(3);

                LogUtil.d("contacts", "contactsId" + contactId);
                LogUtil.d("lookupKey", "lookupKey" + lookUpKey);
                LogUtil.d("displayName", "displayName" + displayName);

                builder.append(contactId);
                builder.append(lookUpKey);
                builder.append(displayName);
                builder.append("\n");
            }
            cursor.close();

            int height = (int) (display.getHeight() * 0.015);
            MSAndroidTest.contactsText = new TextView(MSAndroidTest.context);
            MSAndroidTest.contactsText.setText(new String(builder));
            // The suffix follows the last row's newline, so it sits on its own final line; with no
            // contacts the text is just " addText".
            MSAndroidTest.contactsText.append(" addText");
            MSAndroidTest.contactsText.setPadding(0, height, 0, 0);

            // This is added on top of the layout's current children, and TearDownOverlayTask removes it.
            MSAndroidTest.layout.addView(MSAndroidTest.contactsText, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
        }
    }

    /**
     * Shows the debug screen without the WebView. It expects debugView and layout from
     * BuildOverlayTask.
     */
    static class ShowDebugScreenTask implements Runnable
    {
        @Override
        public final void run()
        {
            MSAndroidTest.debugView.setVisibility(View.VISIBLE);
            MSAndroidTest.layout.requestFocus();
        }
    }

    /**
     * Creates an adapter that maps each row map's name and email keys to the two text lines of the
     * platform's two-line item layout. It binds the adapter to the listView found in the
     * activity's content and installs the row click handler. The backing list starts empty.
     */
    static class BindListTask implements Runnable
    {
        @Override
        public final void run()
        {
            Display display = ((WindowManager)((Activity)MSAndroidTest.context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            MSAndroidTest.adapter =
                    new SimpleAdapter(
                            MSAndroidTest.context,
                            new ArrayList<Map<String, ?>>(),
                            android.R.layout.simple_list_item_2,
                            new String[]{
                                    "name",
                                    "email",
                            },
                            new int[]{
                                    android.R.id.text1,
                                    android.R.id.text2,
                            });

            // listView1 must already be in the activity's current content view; the existing view
            // is reused, not created.
            MSAndroidTest.listView = (ListView)((Activity)MSAndroidTest.context).findViewById(R.id.listView1);

            MSAndroidTest.listView.setAdapter(MSAndroidTest.adapter);
            MSAndroidTest.listView.setBackgroundColor(Color.argb(255, 128, 0, 0));
            MSAndroidTest.listView.setFocusableInTouchMode(true);
            MSAndroidTest.listView.setScrollingCacheEnabled(false);
            MSAndroidTest.listView.setOnItemClickListener(new ListItemClickListener());
        }
    }

    /**
     * Handles a tap on one row of the list set up in BindListTask.
     */
    static class ListItemClickListener implements AdapterView.OnItemClickListener
    {
        public ListItemClickListener()
        {
        }

        @Override
        public final void onItemClick(AdapterView adapterView, View view, int i, long l)
        {
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) ((ListView) adapterView).getItemAtPosition(i);

            // Missing keys give null here; the adapter itself only binds name and email.
            String name = map.get("name");
            String invData = map.get("invdata");

            // always fails with a NullPointerException
            throw null;
        }
    }

    /**
     * Shows the list overlay. It must run after BindListTask has set listView, and after
     * BuildOverlayTask has set debugView.
     */
    static class ShowListTask implements Runnable
    {
        @Override
        public final void run()
        {
            MSAndroidTest.debugView.setVisibility(View.VISIBLE);
            MSAndroidTest.listView.setVisibility(View.VISIBLE);
            MSAndroidTest.layout.requestFocus();
        }
    }

    /**
     * Uses ACTION_SENDTO with a mailto URI, which only matches apps that handle sending to that
     * scheme, such as mail composers.
     */
    static class OpenMailTask implements Runnable
    {
        @Override
        public final void run()
        {
            String mail = "xxx@example.com";

            Uri uri = Uri.parse("mailto:" + mail);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

            // When no app can handle the intent, the exception is swallowed and nothing happens.
            // Request code 0 differs from the 1 used by OpenSmsClickListener.
            try
            {
                ((Activity)MSAndroidTest.context).startActivityForResult(intent, 0);
            }
            catch (ActivityNotFoundException e)
            {
            }
        }
    }

    /**
     * Shows a confirmation dialog with only a positive button, which runs OpenSmsClickListener;
     * closing the dialog any other way does nothing. The context must be an Activity for the
     * dialog window to show.
     */
    static class ConfirmSmsTask implements Runnable
    {
        @Override
        public final void run()
        {
             AlertDialog.Builder builder = new AlertDialog.Builder(MSAndroidTest.context);
             builder.setTitle("android debug");
             builder.setMessage("smsアプリをcallします");
             builder.setPositiveButton("OK", new OpenSmsClickListener());
             builder.show();
        }
    }

    /**
     * OK handler of the dialog in ConfirmSmsTask. It opens a messaging app with an address and a body
     * prefilled as extras.
     */
    static class OpenSmsClickListener implements DialogInterface.OnClickListener
    {
        public OpenSmsClickListener()
        {
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
            // The dialog has only the positive button, so which is
            // DialogInterface.BUTTON_POSITIVE, -1.
            LogUtil.d("AlertDialog", "Positive which :" + which);

            // Intent.setType clears any data set earlier, so the smsto URI is dropped and the
            // intent is matched by the messaging MIME type alone.
            Uri uri = Uri.parse("smsto://");
            Intent intent =new Intent(Intent.ACTION_VIEW, uri);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", "090xxxxxxxx");
            intent.putExtra("sms_body", "こんにちは");
            try
            {
                ((Activity) MSAndroidTest.context).startActivityForResult(intent, 1);
            }
            catch(ActivityNotFoundException e)
            {
            }
        }
    }
}
