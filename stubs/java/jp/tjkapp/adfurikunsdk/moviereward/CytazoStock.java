// Stand-in for the ad mediation SDK's CytazoStock (not served): the check, each second while it runs, of
// how many ads a placement holds ready. No ad network is in the app, so none is ever ready.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;

public class CytazoStock {
    public final String appId;
    public final String stockName;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean isStopped = true;
    public final Runnable stockRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStopped) {
                checkStock();
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public CytazoStock(String appId, String stockName) {
        this.appId = appId;
        this.stockName = stockName;
    }

    public void checkStock() {
        LogUtil.d("cytazo/" + appId, stockName + ":Stock 0");
    }
}
