// Stand-in for the maio SDK's VideoViewWrapper (not served: ad network): the video view of an ad. No ad
// is ever played here, so it is the platform's video view as it is.
package jp.obvanex.sdk.android.v2.advideoview;

import android.content.Context;
import android.widget.VideoView;

public class VideoViewWrapper extends VideoView {
    public VideoViewWrapper(Context context) {
        super(context);
    }
}
