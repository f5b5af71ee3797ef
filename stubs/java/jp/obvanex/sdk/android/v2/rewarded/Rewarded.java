// Stand-in for the maio SDK's Rewarded (not served: ad network): a rewarded ad. No ad is ever found: a
// load reports no fill, and a show of the ad that never loaded reports failure, each posted to the main
// thread.
package jp.obvanex.sdk.android.v2.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.obvanex.sdk.android.v2.errorcode.ErrorCode;
import jp.obvanex.sdk.android.v2.request.MaioRequest;

public class Rewarded {
    private final MaioRequest request;

    private Rewarded(MaioRequest request) {
        this.request = request;
    }

    public static Rewarded loadAd(MaioRequest request, Context context, final IRewardedLoadCallback callback) {
        final Rewarded rewarded = new Rewarded(request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failed(rewarded, ErrorCode.noFill.getValue());
            }
        });
        return rewarded;
    }

    public void show(Context context, final IRewardedShowCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failed(Rewarded.this, ErrorCode.unknown.getValue());
            }
        });
    }
}
