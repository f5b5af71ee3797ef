package jp.co.oblato.monsterstrike;

import android.view.View;

class YoutubePlayerThumbnailViewActivity$3 implements View.OnClickListener {  
    public void onClick(View v) {
    	// instance is set in onCreate and must be non-null when clicked. onDestroy clears it
    	// again.
    	YoutubePlayerThumbnailViewActivity.instance.finish();
    	YoutubePlayerThumbnailViewActivity.instance = null;
    } 

    public YoutubePlayerThumbnailViewActivity$3() {
    }
}
