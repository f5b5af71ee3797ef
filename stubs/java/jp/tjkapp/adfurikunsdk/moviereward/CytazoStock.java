// Stand-in for the ad mediation SDK's CytazoStock (not served): the check, each second while it runs, of
// how many ads a placement's mediator holds ready.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;

public class CytazoStock {
    public final String appId;
    public final String stockName;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean isStopped = true;
    private final BaseMediatorCommon mediator;
    public final Runnable stockRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStopped) {
                checkStock();
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public CytazoStock(String appId, String stockName, BaseMediatorCommon mediator) {
        this.appId = appId;
        this.stockName = stockName;
        this.mediator = mediator;
    }

    public void checkStock() {
        int ready = 0;
        if (mediator.filledWorkerList != null) {
            for (AdNetworkWorkerCommon worker : mediator.filledWorkerList) {
                ready += worker.isPrepared() ? 1 : 0;
            }
        }
        LogUtil.d("cytazo/" + appId, stockName + ":Stock " + ready);
    }
}
