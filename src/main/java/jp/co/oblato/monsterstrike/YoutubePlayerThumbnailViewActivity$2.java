package jp.co.oblato.monsterstrike;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class YoutubePlayerThumbnailViewActivity$2 implements AdapterView.OnItemClickListener {
  public final YoutubePlayerThumbnailViewActivity activity;

  public YoutubePlayerThumbnailViewActivity$2(YoutubePlayerThumbnailViewActivity activity) {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // Items come from the adapter, so each one is a VideoEntry.
    YoutubePlayerThumbnailViewActivity.VideoEntry entry = 
      (YoutubePlayerThumbnailViewActivity.VideoEntry)((ListView)parent).getItemAtPosition(position);
    // The player fragment is assumed present, because it is used without a null check.
    YoutubePlayerFragmentCustom playerFragment = 
      (YoutubePlayerFragmentCustom)activity.getFragmentManager().findFragmentById(R.id.video_fragment_container);

    String videoId = entry.videoId;
    // Clicking the current video does nothing. Before the player is ready, only the id is stored
    // and it is cued on init success.
    if (!videoId.equals(playerFragment.videoId))
    {
      playerFragment.videoId = videoId;

      if (playerFragment.player != null)
        playerFragment.player.cueVideo(videoId);
    }
  }
}
