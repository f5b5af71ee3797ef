// Stand-in for the maio SDK's Interstitial (not served: ad network): an interstitial ad. No ad is ever
// found: a load reports no fill, and a show of the ad that never loaded reports failure, each posted to
// the main thread.
package jp.obvanex.sdk.android.v2.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.obvanex.sdk.android.v2.errorcode.ErrorCode;
import jp.obvanex.sdk.android.v2.request.MaioRequest;

public class Interstitial {
    private final MaioRequest request;

    private Interstitial(MaioRequest request) {
        this.request = request;
    }

    public static Interstitial loadAd(MaioRequest request, Context context, final IInterstitialLoadCallback callback) {
        final Interstitial interstitial = new Interstitial(request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failed(interstitial, ErrorCode.noFill.getValue());
            }
        });
        return interstitial;
    }

    public void show(Context context, final IInterstitialShowCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failed(Interstitial.this, ErrorCode.unknown.getValue());
            }
        });
    }
}
