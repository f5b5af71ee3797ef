package jp.co.oblato.monsterstrike;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class YoutubePlayerThumbnailViewActivity$2 implements AdapterView.OnItemClickListener {
  public final YoutubePlayerThumbnailViewActivity activity;

  public YoutubePlayerThumbnailViewActivity$2(YoutubePlayerThumbnailViewActivity paramYoutubePlayerThumbnailViewActivity) {
    this.activity = paramYoutubePlayerThumbnailViewActivity;
  }

  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    // Items come from the adapter, so each one is a VideoEntry.
    YoutubePlayerThumbnailViewActivity.VideoEntry localVideoEntry = 
      (YoutubePlayerThumbnailViewActivity.VideoEntry)((ListView)paramAdapterView).getItemAtPosition(paramInt);
    // The player fragment is assumed present, because it is used without a null check.
    YoutubePlayerFragmentCustom localYouTubePlayerFragmentCustom = 
      (YoutubePlayerFragmentCustom)activity.getFragmentManager().findFragmentById(R.id.video_fragment_container);

    String videoId = localVideoEntry.videoId;
    // Clicking the current video does nothing. Before the player is ready, only the id is stored
    // and it is cued on init success.
    if (!videoId.equals(localYouTubePlayerFragmentCustom.videoId))
    {
      localYouTubePlayerFragmentCustom.videoId = videoId;

      if (localYouTubePlayerFragmentCustom.player != null)
        localYouTubePlayerFragmentCustom.player.cueVideo(videoId);
    }
  }
}
