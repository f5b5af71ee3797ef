/*
 * Shows a splash screen for about one second, then starts MonsterStrike with a fade-out and
 * finishes itself. onCreate forwards push data to the AppsFlyer library when the launch intent has
 * extras and passes the activity to AdHelper. It also picks full-screen or not from the screen's
 * aspect ratio and copies a deep link type and notification id from the intent into static fields
 * on MonsterStrike. onStart posts StartMainTask after 1000 ms, and onStop removes every pending
 * callback, so leaving within that second cancels the switch until the next onStart.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.appsflyer.AppsFlyerLib;

import jp.co.oblato.monsterstrike.ad.AdHelper;

public class SplashActivity extends Activity
{
    public class ResizedVideoView extends VideoView
    {
        protected ResizedVideoView()
        {
            super(null);
        }
    }
    
    private Handler handler;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
           AppsFlyerLib.getInstance().sendPushNotificationData(this);
        }

        AdHelper.setStartContext(this);

        //画面の解像度を取得
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        
        //画面の解像度と縦横比からフルスクリーン表示可能かを判定
        //フルスクリーン対応端末ならステータスバーを隠す
        int width = display.getWidth();
        int height = display.getHeight();
        
        // Height over width: 1920 by 1080 gives 1.78 and 1280 by 800 gives 1.6, both above 1.5, so
        // the status bar stays; 1024 by 768 gives 1.33, so it is hidden.
        float tateyoko = (float)height / (float)width;

        DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();
        int displayDensityDpi= displaymetrics.densityDpi;
        float displayDensity = displaymetrics.density;

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (tateyoko > 1.5)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.splash_view);

        Intent launchIntent = getIntent();
        if(launchIntent != null)
        {
            // Only a non-empty deeplink_type is copied, and a missing notificationId extra is
            // stored as -1.
            String deeplink = launchIntent.getStringExtra("deeplink_type");
            if (deeplink != null && !deeplink.isEmpty())
            {
                MonsterStrike.foregroundDeepLinkParam = deeplink;
                MonsterStrike.foregroundDeepLinkNotificationId = launchIntent.getIntExtra("notificationId", -1);
            }
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // If posting fails, the catch starts MonsterStrike at once with no transition animation,
        // reusing the launch intent so its extras go along.
        try
        {
            handler = new Handler();
            handler.postDelayed(new StartMainTask(this), 1000);

        }
        catch (Exception e)
        {
            Intent intent = getIntent();
            intent.setClass(this, MonsterStrike.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (handler != null)
        {
            // Passing null removes every callback and message on this handler, including a
            // StartMainTask that has not run yet.
            handler.removeCallbacksAndMessages(null);
        }
    }

    static class StartMainTask implements Runnable
    {
        public final SplashActivity activity;

        public StartMainTask(SplashActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public final void run()
        {
            // A new intent is used here, so the launch intent's extras are not passed on, unlike
            // the fallback in onStart; the deep link values reach MonsterStrike only through its
            // static fields.
            activity.startActivity(new Intent(activity, MonsterStrike.class));
            activity.overridePendingTransition(0, R.anim.splash_fade_out);
            activity.finish();
        }
    }

    /**
     * Does nothing on the click itself. It posts DelayedCrashTask after 1000 ms on the current
     * thread's looper.
     */
    static class DelayedCrashListener implements DialogInterface.OnClickListener
    {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            new Handler().postDelayed(new DelayedCrashTask(this), 1000);
        }
    }

    /**
     * Keeps the DelayedCrashListener that posted it one second after a dialog click.
     */
    static class DelayedCrashTask implements Runnable
    {
        public final DelayedCrashListener listener;

        public DelayedCrashTask(DelayedCrashListener listener)
        {
            this.listener = listener;
        }

        @Override
        public final void run()
        {
           // always fails with a NullPointerException
           throw null;
        }
    }

    static class CrashTask implements Runnable
    {
        @Override
        public final void run()
        {
           // always fails with a NullPointerException
           throw null;
        }
    }
}
