// Stand-in for the ad mediation SDK's CytazoJSTagView (not served): the view that shows an ad network's
// JS tag. No tag is loaded here: nothing is shown, and a load reports its error to the listener its worker
// set.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CytazoJSTagView {
    /** Loads the tag's HTML; here nothing is drawn. */
    public static class HtmlLoader {
        private final String key;

        HtmlLoader(String key) {
            this.key = key;
        }

        public String currentKey() {
            return key;
        }

        public boolean isWebViewBitmapEmpty() {
            return true;
        }
    }

    public final HtmlLoader htmlLoader;
    public final String tagIdentifier;
    public boolean isShown;
    public boolean availabilityCheck;
    private CytazoJSTagViewListener listener;

    public CytazoJSTagView(Context context, BaseMediatorCommon mediator, int width, int height,
                           AdInfoDetail adInfoDetail, ViewableDefinition viewableDefinition) {
        htmlLoader = new HtmlLoader(adInfoDetail.getAdNetworkKey());
        tagIdentifier = adInfoDetail.getAdNetworkKey();
    }

    public CytazoJSTagViewListener getCytazoJSTagViewListener() {
        return listener;
    }

    public void setCytazoJSTagViewListener(CytazoJSTagViewListener listener) {
        this.listener = listener;
    }

    public CytazoJSTagViewListener getListener() {
        return listener;
    }

    public CytazoJSTagViewListener getJsTagViewListener() {
        return listener;
    }

    /** No tag loads here: the load error is reported on the main thread. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MultiModeCallback(CytazoJSTagView.this, 1).invoke(tagIdentifier);
            }
        });
    }
}
