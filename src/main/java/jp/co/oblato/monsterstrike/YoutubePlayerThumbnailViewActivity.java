/*
 * Shows a YouTube player fragment above a list of video thumbnails, where tapping a row cues that
 * video in the player. Native code calls playYoutubeWithThumbnailJni, which parses comma-separated
 * titles and IDs into VideoEntry objects and hands a PlayViewEntry to playYoutube. That method
 * either opens the browser URL or starts this activity, leaving the entry in the static
 * pendingEntry for onCreate to read. The static fields instance, pendingEntry and launchPending
 * link those static entry points with the activity lifecycle. Thumbnail loaders arrive
 * asynchronously per row view, are kept in the adapter's map, and are released in onDestroy.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class YoutubePlayerThumbnailViewActivity extends Activity {

    /**
     * One list item. A null title or ID becomes an empty string, so later equals and contains
     * calls on them cannot see null.
     */
    public static final class VideoEntry {
        public final boolean liveChat;
        public final String title;
        public final String videoId;

        public VideoEntry(String title, String videoId) {
            title = title == null ? "" : title;
            videoId = videoId == null ? "" : videoId;
            // replace removes every "[LC]" occurrence, not just the first; for example "Talk[LC]"
            // becomes title "Talk" with liveChat true.
            if (title.contains("[LC]")){
                title = title.replace("[LC]", "");
                this.liveChat = true;
            }else{
                this.liveChat = false;
            }
            this.title = title;
            this.videoId = videoId;
        }
    }

    /**
     * All rows share one ThumbnailListener, and a loader is looked up by the thumbnail view it
     * belongs to.
     */
    public static final class ThumbnailViewAdapter
            extends BaseAdapter {
        /**
         * onCreate replaces this with a fixed-size list backed by pendingEntry.videos.
         */
        public List<VideoEntry> entries;
        public final Context context;
        public final LayoutInflater inflater;
        /**
         * A view is absent from this map until its loader has finished initializing, and getView
         * depends on that to choose how to load a video.
         */
        public final HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader> loaders;
        public final ThumbnailListener listener;

        public ThumbnailViewAdapter(Context ctx) {
            this.context = ctx;
            this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
            this.loaders = new HashMap();
            this.listener = new ThumbnailListener();
            this.entries = new ArrayList();
        }

        public final int getCount() {
            return this.entries.size();
        }

        public final Object getItem(int position) {
            return this.entries.get(position);
        }

        public final long getItemId(int position) {
            return 0L;
        }

        /**
         * A new row tags its thumbnail with the video ID and starts initialization; the listener
         * reads the tag once a loader exists. A recycled row either switches its ready loader
         * directly or retags the view so a pending initialization loads the new ID. Only the
         * title's tag is set here; onThumbnailLoaded copies it into the visible text.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            VideoEntry entry = this.entries.get(position);
            View rowView;
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.youtube_player_row, parent, false);

                YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) rowView.findViewById(R.id.youtube_thumbnail);
                // The tag has to be set before initialize, because onInitializationSuccess reads
                // it to pick the video.
                thumbnailView.setTag(entry.videoId);
                thumbnailView.initialize(YoutubePlayerViewActivity.getYoutubeApiKey(), this.listener);

                WindowManager windowManager = (WindowManager)context.getSystemService(WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();

                TextView titleView = (TextView) rowView.findViewById(R.id.youtube_title);
                titleView.setTag(entry.title);

                // タイトル表示文字フォントサイズの決定.
                int viewWidth = display.getWidth();
                int viewHeight = display.getHeight();
                // The list height is capped at 16:9 of the width. For a 1080x2400 display,
                // 1080*16/9 = 1920 and min(2400, 1920) = 1920, so the row title is 0.03*1920 =
                // 57.6 px.
                float listViewHeight = Math.min(viewHeight, viewWidth * 16.0F / 9.0F);

                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.03 * listViewHeight));

                // ライブチャットの場合は、タイトルを中央揃えに変更する.
                if (entry.liveChat){
                    titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }else{
                YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) convertView.findViewById(R.id.youtube_thumbnail);
                YouTubeThumbnailLoader loader = this.loaders.get(thumbnailView);

                // A null loader means initialization has not succeeded yet. Retagging makes the
                // eventual onInitializationSuccess load this entry instead of the row's old one.
                if (loader == null) {
                    thumbnailView.setTag(entry.videoId);
                } else {
                    loader.setVideo(entry.videoId);
                }
                TextView titleView = (TextView) convertView.findViewById(R.id.youtube_title);
                titleView.setTag(entry.title);

                rowView = convertView;
            }

            return rowView;
        }

        /**
         * An inner class so that it can write into the adapter's loaders map.
         */
        public final class ThumbnailListener
                implements YouTubeThumbnailView.OnInitializedListener,
                YouTubeThumbnailLoader.OnThumbnailLoadedListener {

            public final void onInitializationFailure(YouTubeThumbnailView thumbnailView,
                                                      YouTubeInitializationResult result) {
                // ライブラリの使用が不可能な場合はブラウザを開いて終了する。
            	if (!result.equals(YouTubeInitializationResult.SUCCESS)) {
            		execWebBrowser();
            	}
            }

            public final void onInitializationSuccess(YouTubeThumbnailView thumbnailView,
                                                      YouTubeThumbnailLoader loader) {
                // The load listener is registered before setVideo so that the loaded callback
                // reaches onThumbnailLoaded.
                loader.setOnThumbnailLoadedListener(this);
                // Stored so that recycled rows can switch videos on this loader and onDestroy can
                // release it.
                loaders.put(thumbnailView, loader);
                loader.setVideo((String) thumbnailView.getTag());
            }

            public final void onThumbnailError(YouTubeThumbnailView thumbnailView,
                                               YouTubeThumbnailLoader.ErrorReason errorReason) {
            }

            /**
             * Relies on the thumbnail's direct parent being the row that also holds youtube_title;
             * the title text appears only once a thumbnail has loaded.
             */
            public final void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String videoId) {
                View rowView = (View) thumbnailView.getParent();
                TextView titleView = (TextView) rowView.findViewById(R.id.youtube_title);
                titleView.setText((String) titleView.getTag());
            }
        }
    }

    /**
     * Groups the header title, the browser fallback URL and the videos shown in the list.
     */
    public static final class PlayViewEntry {
        public final String title;
        public final String url;
        public final VideoEntry[] videos;

        public PlayViewEntry(String title, String url, VideoEntry[] videos) {
            this.title = title;
            this.url = url;
            this.videos = videos;
        }
    }
    
	/**
	 * Shared fallback for failed thumbnail and player initialization. It opens the pending URL
	 * only when it is non-empty, then finishes and clears the current instance.
	 */
	public static void execWebBrowser(){
		
		if(pendingEntry != null){
			if( pendingEntry.url != null && !pendingEntry.url.isEmpty()){
				MonsterStrike.execWebBrowser(pendingEntry.url);
			}
		}

		if (null !=  instance){
			instance.finish();
			instance = null;
		}
	}
	
    /**
     * While this is true, playYoutube ignores new requests. It is set when the activity is started
     * and cleared in onDestroy unless the activity is being rebuilt.
     */
    public static boolean launchPending;
    /**
     * Read by onCreate for the title, first video and list, so it must be set before the activity
     * is created.
     */
    public static PlayViewEntry pendingEntry;

    /**
     * YouTube Player 再生処理.
     *
     * @param this_context	呼び出し元のContext
     * @param viewEntry		再生を行う動画情報一覧
     */
    public static void playYoutube(Context this_context, final PlayViewEntry viewEntry){
        YouTubeInitializationResult availability =
                YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this_context);

        // When the YouTube service is unavailable, the request falls back to the browser, and it
        // is skipped if there is no URL.
        if (!availability.equals(YouTubeInitializationResult.SUCCESS)) {
            // YouTube を利用できない場合はブラウザで開く.
            if (viewEntry != null && viewEntry.url != null) {
                MonsterStrike.execWebBrowser(viewEntry.url);
            }
        } else if (viewEntry != null && viewEntry.videos.length == 0) {
            MonsterStrike.execWebBrowser(viewEntry.url);
        } else if (!launchPending) {
            Intent i = new Intent(this_context, YoutubePlayerThumbnailViewActivity.class);
            this_context.startActivity(i);
            pendingEntry = viewEntry;
            launchPending = true;
        }
    }

    /**
     * JNIから呼び出されるラッパー関数.
     * 受け取った文字列をパースして PlayViewEntry を生成し、playYoutube を呼び出す.
     *
     * @param title    表示タイトル
     * @param url      WebブラウザURL
     * @param titles   コンマ区切りの動画タイトル一覧
     * @param videoIds コンマ区切りの動画ID一覧
     */
	
    public static void playYoutubeWithThumbnailJni(final String title, final String url,
                                                   final String titles, final String videoIds) {
        // Titles cannot contain commas. A count mismatch keeps the shorter length, so titles
        // "A,B,C" with IDs "x,y" make two entries. An empty ID string splits to one empty element,
        // which gives a single entry rather than zero.
        String[] titleArr = titles.split(",");
        String[] videoIdArr = videoIds.split(",");

        int count = Math.min(titleArr.length, videoIdArr.length);
        VideoEntry[] videoEntries = new VideoEntry[count];
        for (int i = 0; i < count; i++) {
            videoEntries[i] = new VideoEntry(titleArr[i], videoIdArr[i]);
        }

        PlayViewEntry playViewEntry = new PlayViewEntry(title, url, videoEntries);
        // MonsterStrike.mContext is the context used to check the service and start the activity.
        playYoutube(MonsterStrike.mContext, playViewEntry);
    }

    /**
     * Set in onCreate and cleared by the close button, execWebBrowser and onDestroy.
     */
    public static YoutubePlayerThumbnailViewActivity instance;

    public ThumbnailViewAdapter adapter;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilds the activity; onDestroy keeps pendingEntry during the rebuild, so the new
        // onCreate can read it again.
        if (requestCode == 1) {
            recreate();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LogUtil.d("YOUTUBE_ANDROID_API", "========== YoutubePlayerThumbnailViewActivity create.");
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which the Android window API requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.youtube_player_list);
        instance = this;

        Display display = null;
        float listViewWidth;
        float listViewHeight;

        // ListViewWidth 算出
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        int viewWidth = display.getWidth();
        int viewHeight = display.getHeight();
        listViewWidth = viewWidth;
        // The same 16:9 cap as the rows. With a 1920 px result, titleHeight is 0.1*1920 = 192 px.
        listViewHeight = Math.min(viewHeight, viewWidth * 16.0F / 9.0F);
        int titleHeight = (int) (0.1 * listViewHeight);

        YoutubePlayerFragmentCustom playerFragment = (YoutubePlayerFragmentCustom) getFragmentManager().findFragmentById(R.id.video_fragment_container);

        if (playerFragment != null){
            // Every onCreate initializes the fragment with a new listener bound to it.
            playerFragment.initialize(YoutubePlayerViewActivity.getYoutubeApiKey(),
                    new PlayerInitListener(playerFragment));

            // Presets the first video: if the player already exists it is cued now; otherwise
            // PlayerInitListener cues the stored videoId on success.
            if (pendingEntry.videos.length > 0)
            {
                String videoId = pendingEntry.videos[0].videoId;

                // An unchanged ID is skipped, so the player is not cued again with the same video.
                if (!videoId.equals(playerFragment.videoId))
                {
                    playerFragment.videoId = videoId;

                    if (playerFragment.player != null) {
                        playerFragment.player.cueVideo(videoId);
                    }
                }
            }
        }

        adapter = new ThumbnailViewAdapter(getApplicationContext());
        adapter.entries = Arrays.asList(pendingEntry.videos);

        ListView listView = (ListView) findViewById(R.id.player_list);
        if (listView != null) {
            listView.setBackgroundColor(Color.BLACK);
            listView.setClipToPadding(false);
            listView.setDivider(null);
            // Converts 32dp to pixels, rounded; at density 3.0 that is 96.5, truncated to 96. With
            // the divider drawable removed, this height works as spacing between rows.
            listView.setDividerHeight((int)(32.0F * getResources().getDisplayMetrics().density + 0.5F));
            int densityPixels = (int)(32.0F * getResources().getDisplayMetrics().density + 0.5F);
            // With clipToPadding off, rows scroll through the 32dp top and bottom padding instead
            // of being cut off at its edge.
            listView.setPadding(0, densityPixels, 0, densityPixels);
            listView.setAdapter(this.adapter);
            listView.setOnItemClickListener(new VideoClickListener(this));
        }

        double buttonWidth;
        double buttonHeight;

        // ボタン処理.
        buttonWidth = listViewHeight * 0.15;
        buttonHeight = listViewHeight * 0.08;

        Button closeButton = (Button) findViewById(R.id.CloseButton2);
        if(closeButton != null){
            closeButton.setHeight((int) buttonHeight);
            closeButton.setWidth((int) buttonWidth);
            closeButton.setOnClickListener(new CloseClickListener());
        }

        String pageTitle = pendingEntry != null && pendingEntry.title != null ? pendingEntry.title : "";

        TextView titleText = (TextView)findViewById(R.id.TitleText2);
        if (titleText != null) {
            // 30% of the title bar height; with titleHeight 192 this is 57.6 px.
            float fontSizeBase = (float) (titleHeight * 0.3);
            LogUtil.d("fontsize", String.valueOf(fontSizeBase));
            titleText.setText(pageTitle);
            titleText.setTextColor(Color.argb(255, 0, 0, 0));
            // タイトルが画面幅に収まるようにフォントサイズを抑える.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pageTitle.length() > 0
                    ? Math.min(listViewWidth * 0.55F / pageTitle.length(), fontSizeBase) : fontSizeBase);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0);
        // Fill-parent width with weight 0; the height is replaced by the computed title bar
        // height.
        params.height = titleHeight;

        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout1);
        layout.setLayoutParams(params);

    }

    @Override
    public final void onDestroy() {
        LogUtil.d("YOUTUBE_ANDROID_API", "========== YoutubePlayerThumbnailViewActivity destroy.");
        // Releases every loader that reached onInitializationSuccess; rows whose initialization
        // never finished have no entry here.
        Iterator it = adapter.loaders.values().iterator();
        while (it.hasNext()) {
            ((YouTubeThumbnailLoader)it.next()).release();
        }
        adapter = null;
        instance = null;
        // Clearing pendingEntry and launchPending lets the next playYoutube call launch again. A
        // rebuild (recreate, rotation) keeps them for the new instance's onCreate.
        if (!isChangingConfigurations()) {
            pendingEntry = null;
            launchPending = false;
        }
        super.onDestroy();
    }

    /**
     * Static, so it holds only the fragment it writes the player into.
     */
    static class PlayerInitListener
    			implements YouTubePlayer.OnInitializedListener {
    	public final YoutubePlayerFragmentCustom fragment;

    	public PlayerInitListener(YoutubePlayerFragmentCustom fragment) {
    		this.fragment = fragment;
    	}

    	public final void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    		// Clearing player makes clicks and onCreate only store videoId instead of cueing on a
    		// player that failed.
    		this.fragment.player = null;
    		if (!result.equals(YouTubeInitializationResult.SUCCESS)) {
    			YoutubePlayerThumbnailViewActivity.execWebBrowser();
    		}
    	}

    	public final void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
    		this.fragment.player = player;
    		player.setFullscreenControlFlags(5);
    		this.fragment.player.setShowFullscreenButton(true);
    		// A restored player already has its own state, so the stored video is cued only on a
    		// fresh initialization.
    		if (!wasRestored) {
    			String videoId = this.fragment.videoId;
    			// videoId may have been set by onCreate or a click while initialization was still
    			// running; the value at this moment is the one cued.
    			if ((videoId != null) && (!videoId.isEmpty())) {
    				player.cueVideo(this.fragment.videoId);
    			}
    		}
    	}
    }

    /**
     * Holds the activity so it can find the player fragment when a row is tapped.
     */
    static class VideoClickListener implements AdapterView.OnItemClickListener {
      public final YoutubePlayerThumbnailViewActivity activity;

      public VideoClickListener(YoutubePlayerThumbnailViewActivity activity) {
        this.activity = activity;
      }

      public final void onItemClick(AdapterView parent, View view, int position, long id) {
        YoutubePlayerThumbnailViewActivity.VideoEntry entry = 
          (YoutubePlayerThumbnailViewActivity.VideoEntry)((ListView)parent).getItemAtPosition(position);
        YoutubePlayerFragmentCustom playerFragment = 
          (YoutubePlayerFragmentCustom)activity.getFragmentManager().findFragmentById(R.id.video_fragment_container);

        String videoId = entry.videoId;
        // If the player is not ready yet, only videoId changes, and PlayerInitListener cues it
        // once initialization succeeds.
        if (!videoId.equals(playerFragment.videoId))
        {
          playerFragment.videoId = videoId;

          if (playerFragment.player != null)
            playerFragment.player.cueVideo(videoId);
        }
      }
    }

    /**
     * Finishing triggers onDestroy, which releases the loaders and clears the pending launch
     * state.
     */
    static class CloseClickListener implements View.OnClickListener {  
        public void onClick(View v) {
        	YoutubePlayerThumbnailViewActivity.instance.finish();
        	YoutubePlayerThumbnailViewActivity.instance = null;
        } 

        public CloseClickListener() {
        }
    }
}
