/*
 * Plays a YouTube video in a separate activity, or opens a fallback URL in the browser when the
 * YouTube API service is unavailable or the player fails to initialize. playYoutube cannot hand
 * data straight to the new activity, so it leaves the video id, title and fallback URL in static
 * fields. onCreate reads the title from them, and onInitializationSuccess cues the pending id and
 * then clears it. The static instance lets a later playYoutube call cue a new video in the open
 * player instead of launching a second activity. The close button, a failed initialization and
 * onDestroy each reset that instance. The title bar, close button and player margin are all sized
 * from the display height, capped at 16/9 of the width.
 */
package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubePlayerViewActivity extends YouTubeFailureRecoveryActivity {

    /**
     * Non-empty while a launch is pending. playYoutube ignores new requests until
     * onInitializationSuccess, onInitializationFailure or onDestroy sets it back to "".
     */
    public static String pendingVideoId = "";
    public static String pendingTitle = "";
    public static String fallbackUrl = "";
    /**
     * Decodes the player API key from Base64 with flag 0 (Base64.DEFAULT) on every call.
     */
    public static String getYoutubeApiKey() { return new String(Base64.decode("QUn0GOE0TYlWWIM6E1yBTghXvITxQzrAGwlvPj1WPngkAHOtKdhr", 0));}

    public YouTubePlayer player = null;
    /**
     * Set at the end of onCreate and cleared by the close button, a failed initialization and
     * onDestroy; while it is non-null, playYoutube cues into this activity instead of starting a
     * new one.
     */
    public static YoutubePlayerViewActivity instance = null;

    /**
     * Uses MonsterStrike.mContext as the context that launches the activity.
     */
    public static void playYoutube(String id, String fallbackUrl, String title)
    {
        playYoutube(MonsterStrike.mContext, id, fallbackUrl, title);
    }

    /**
     * When the service is available, the checks run in a fixed order. An empty or null id is
     * ignored, and so is any request while an earlier launch is still pending. If an activity is
     * open, the id is cued into its player. Otherwise a new activity is started.
     */
    public static void playYoutube(Context nowContext, String id, String fallbackUrl, String title) {
        YouTubeInitializationResult iResult = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(nowContext);
        if (iResult.equals(YouTubeInitializationResult.SUCCESS)) {
            if ((id == null) || (id.isEmpty())) {
                return;
            }
            if ((pendingVideoId != null) && (pendingVideoId.isEmpty() == false)) {
                return;
            }
            if (instance != null) {
                // The player stays null between onCreate and onInitializationSuccess, so a request
                // that arrives in that window is dropped rather than queued.
                if (instance.player == null) {
                    return;
                }
                instance.player.cueVideo(id);
                return;
            }
            // Open Act.
            Intent intent = new Intent(nowContext, YoutubePlayerViewActivity.class);
            // When called on the main thread, startActivity only queues the launch, so the statics
            // set just after it are already in place when onCreate and the player callback read
            // them.
            nowContext.startActivity(intent);
            pendingVideoId = id;
            pendingTitle = title;
            YoutubePlayerViewActivity.fallbackUrl = fallbackUrl;
        } else {
            // YouTube API service not available.
            MonsterStrike.execWebBrowser(fallbackUrl);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d("YOUTUBE_ANDROID_API", "========== YoutubePlayerView create.");
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.youtube_player);

        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        if (youTubeView != null) {
            youTubeView.initialize(getYoutubeApiKey(), this);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Caps the usable height at 16/9 of the width. On a 1080x1920 portrait display this gives
        // min(1920, 1920) = 1920 and a top margin of 192; on 1920x1080 landscape it gives
        // min(1080, 3413) = 1080 and a margin of 108.
        float maximizeHeight = Math.min((float)display.getHeight(), display.getWidth() * 16.0f / 9.0f);
        float width = display.getWidth();
        float height = maximizeHeight;

        // youtube_view margin
        int topMargin = (int)(height * 0.1);
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp.setMargins(0,topMargin,0,0);

        youTubeView.setLayoutParams(lp);

        Button closeButton = (Button) findViewById(R.id.CloseButton2);
        if(closeButton != null) {
            // Scales the button from the capped height, so at height 1920 it is 153 px tall and
            // 288 px wide.
            closeButton.setHeight((int)(height * 0.08));
            closeButton.setWidth((int)(height * 0.15));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    YoutubePlayerViewActivity.instance.finish();
                    // Clears the static right away so a playYoutube call made before onDestroy
                    // starts a new activity instead of cueing into this finishing one.
                    instance = null;
                }
            });
        }

        TextView titleText = (TextView) findViewById(R.id.TitleText2);
        if(titleText != null) {
            // The font is 30% of the top margin, capped so the title fits in 55% of the width.
            // With a margin of 192, a width of 1080 and a 20-character title, the result is
            // min(57.6, 29.7) = 29.7 px.
            float fontsize = (float)(topMargin * 0.3);
            LogUtil.d("fontsize", String.valueOf(fontsize));
            titleText.setText(pendingTitle);
            titleText.setTextColor(Color.argb(255, 0, 0, 0));
            if(pendingTitle.length() > 0)
            {
                float maxfontsize = width * 0.55f/pendingTitle.length();
                fontsize = Math.min(maxfontsize, fontsize);
            }
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        }

        LinearLayout.LayoutParams youTubeViewParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0);
        // Gives linearLayout1 the same height as the player's top margin computed above.
        youTubeViewParams.height = topMargin;
        LinearLayout linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
        linearLayout1.setLayoutParams(youTubeViewParams);

        YoutubePlayerViewActivity.instance = this;
    }

    @Override
    public YouTubePlayerView getPlayerView() {
        // Looks up the player view from the layout on each call.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored)
    {
        LogUtil.d("YOUTUBE_ANDROID_API", "========== YoutubePlayerInitialize success.");
        this.player = player;
        // Lets the player control screen orientation and switch to fullscreen whenever the device
        // is in landscape.
        this.player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION|YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE );
        this.player.setShowFullscreenButton(true);
        // A restored player has kept its own video, so the pending id is cued only on a fresh
        // initialization. It is cleared in both cases so the next playYoutube call is accepted.
        if (!wasRestored)
        {
            if ((pendingVideoId == null) || (pendingVideoId.isEmpty()))
            {
                //Do Nothing
            }
            else
            {
                this.player.cueVideo(pendingVideoId);
            }
        }
        pendingVideoId = "";
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result)
    {
        LogUtil.d("YOUTUBE_ANDROID_API", "========== YoutubePlayerInitialize fail." + " Reason is YouTubeInitializationResult." + result);
        pendingVideoId = "";
        // For any result other than SUCCESS, opens the fallback URL when one is set, then closes
        // this activity and clears the instance.
        if (!result.equals(YouTubeInitializationResult.SUCCESS)) {
            if((fallbackUrl != null) && (fallbackUrl.isEmpty() == false)){
                MonsterStrike.execWebBrowser(fallbackUrl);
            }
            YoutubePlayerViewActivity.instance.finish();
            YoutubePlayerViewActivity.instance = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        YouTubePlayerView youTubeView = (YouTubePlayerView)findViewById(R.id.youtube_view);
        LinearLayout linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
        if ((youTubeView != null) && (linearLayout1 != null))  {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            float maximizeHeight = Math.min((float)display.getHeight(), display.getWidth() * 16.0f / 9.0f);
            // Recomputes the margin now that linearLayout1 has a measured height. The cast happens
            // before the integer division: with a capped height of 1920 and a 150 px bar, the
            // margin is 192 - 150 = 42. A negative result is clamped to 0 below.
            int topMargin = (int)maximizeHeight / 10 - linearLayout1.getHeight();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)youTubeView.getLayoutParams();
            lp.setMargins(0,Math.max(topMargin, 0),0,0);
            youTubeView.setLayoutParams(lp);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        LogUtil.d("YOUTUBE_ANDROID_API", "========== YoutubePlayerView destroy.");

        if(this.player != null) {
            // Frees the player's resources before the activity goes away.
            this.player.release();
        }

        // Resets the shared statics so a later playYoutube call starts a fresh activity.
        YoutubePlayerViewActivity.pendingVideoId = "";
        YoutubePlayerViewActivity.instance = null;
        super.onDestroy();
    }


}
