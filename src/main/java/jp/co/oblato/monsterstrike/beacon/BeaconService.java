/*
 * Counts repeated sightings of nearby beacons and reports to native code each one seen often
 * enough. startBeaconService binds to the beacon manager and registers this object as range
 * notifier. onBeaconServiceConnect clears the counts and starts a one-second timer that gives up
 * after timeoutMillis. onBeaconsRanged tallies strong signals per major/minor pair and passes any
 * pair that reaches getCheckNum() to setBeaconData. The timeout and a detection both set
 * ignoreRanging, cancel the timer and unbind through bindBeaconManager. Detection sets native
 * state 2, while a failure sets 9999 with an error pair; the timeout and detection paths leave a
 * state already at 2 or 9999 unchanged.
 */
package jp.co.oblato.monsterstrike.beacon;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.BeaconConsumer;
import com.quarelor.sdk.BeaconData;
import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.BeaconRangeNotifier;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.IBeaconManager;
import com.quarelor.sdk.utils.StartUp;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Not started through the Android service lifecycle; it is built directly from an activity.
 */
public class BeaconService extends Service
        implements BeaconConsumer, BeaconRangeNotifier {

    /**
     * The scan is abandoned 15 s (15,000 ms) after onBeaconServiceConnect() runs.
     */
    private final long timeoutMillis = 15 * 1000L;
    private Timer scanTimer;
    static Activity hostActivity;
    static IBeaconManager beaconManager;
    /**
     * Static, so counts are shared by all instances. They are cleared at the start of every onBeaconServiceConnect().
     */
    static List<checkBeacons> checkedBeacons = new ArrayList<>();
    /**
     * Set on timeout or detection so that ranging callbacks arriving after the stop are dropped;
     * reset on each connect.
     */
    private static boolean ignoreRanging = false;
    /**
     * Used only as a fallback: if plain getInstance returns null, the background-mode overload is
     * tried.
     */
    private static boolean useBackgroundMode = true;

    /**
     * The state behind setNatveState and getNatveState gates the timeout and detection writes
     * below.
     */
    public native static void setBeaconData(String uuid,String major,String minor);
    public native static  int getCheckNum();
    public native static void setNatveState(int Code);
    public native static  int getNatveState();
    public native static void setErrCode(int bleErr,int permissionErr);

    /**
     * attachBaseContext gives this object the application context, since it is created with new
     * and not by the system.
     */
    public BeaconService(Activity activity) {
        hostActivity = activity;
        attachBaseContext(hostActivity.getApplicationContext());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called after every stop (timeout, isServiceReady() failure, detection) to unbind and remove the notifier on the current
     * manager.
     */
    private void bindBeaconManager() {
        // Fetches the manager afresh, so the unbind and removal target whatever getInstance
        // returns now.
        beaconManager = BeaconManager.getInstance(hostActivity.getApplicationContext());
        if (beaconManager != null) {
            beaconManager.unbind(this);
            beaconManager.removeRangeNotifier(this);
        }
    }

    // ビーコンサービス接続時のコールバック (タイムアウト監視タイマーを開始)
    @Override
    public void onBeaconServiceConnect() {
        ignoreRanging = false;

        beaconManager = BeaconManager.getInstance(hostActivity.getApplicationContext());
        if (beaconManager != null) {
            // The deadline is fixed once per connect; for example, a connect at time t stops on
            // the first tick at or after t + 15000 ms.
            final long toTimeMillis = System.currentTimeMillis() + timeoutMillis;

            scanTimer = new java.util.Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {

                            long current_time = System.currentTimeMillis();
                            // Ticks come every 1000 ms starting at 0, so the stop lands on about
                            // the 16th tick.
                            if (current_time >= toTimeMillis) {
                                ignoreRanging = true;
                                beaconManager.isMonitoring();

                                if (scanTimer != null) {
                                    scanTimer.cancel();
                                }
                                scanTimer = null;
                                bindBeaconManager();

                                // Records timeout error (13,0) only if neither a detection (2) nor
                                // an earlier error (9999) is already recorded.
                                if((getNatveState() != 2) && (getNatveState() != 9999)) {
                                    setErrCode(13,0);
                                    setNatveState(9999);
                                }
                            }
                }
            };

            // Cleared before the readiness check, so counts from an earlier session never carry
            // over.
            checkedBeacons.clear();

            // If isServiceReady() is false, the timer is cancelled before it was ever scheduled, and error pair
            // (20,3) is recorded.
            if (!beaconManager.isServiceReady()) {
                beaconManager.isMonitoring();
                scanTimer.cancel();
                scanTimer = null;
                bindBeaconManager();
                setErrCode(20,3);
                setNatveState(9999);
                return;
            }
            // The first run is immediate (delay 0), then it repeats every 1000 ms until cancelled.
            scanTimer.schedule(timerTask, 0, 1000);

        }
    }

    /**
     * Beaconを受信した際のコールバック
     *
     * @param beaconData 受信したBeaconのリスト
     * @param region   Beaconを検知したRange領域情報
     */
    @Override
    public void onBeaconsRanged(@NonNull List<BeaconData> beaconData, @NonNull BeaconRegion region) {
        // Becomes 1 when any tracked pair meets the threshold in this callback.
        int uuidFind = 0;

        if (ignoreRanging) {
            return;
        }

        if (!beaconData.isEmpty()) {
            // Only regions whose beacon type is 2 are counted; other callbacks are ignored.
            if(2 == region.getBeaconType()) {

                // Counts come from the manager's list for the region, not from the beaconData
                // argument, which only decides whether any work is done.
                List<Beacon> list = ((BeaconManager) beaconManager).getBeacons(region);
                for (int i = 0; i < list.size(); i++) {

                    // 電波強度が -90 より強いビーコンのみ検知回数を数える
                    if (list.get(i).getRssi() > -90) {
                        boolean isNew = true;
                        for (checkBeacons checkedBeacon : checkedBeacons) {
                            // Beacons are keyed by major and minor only; a match keeps counting
                            // and overwrites the stored UUID with the latest one seen.
                            if ((checkedBeacon.major == list.get(i).getMajor()) && (checkedBeacon.minor == list.get(i).getMinor())) {
                                checkedBeacon.uuid = list.get(i).getUuid();
                                checkedBeacon.count++;
                                isNew = false;
                                break;
                            }
                        }

                        if (isNew) {
                            checkBeacons newBeacon = new checkBeacons();
                            newBeacon.uuid = list.get(i).getUuid();
                            newBeacon.major = list.get(i).getMajor();
                            newBeacon.minor = list.get(i).getMinor();
                            newBeacon.count = 1;

                            checkedBeacons.add(newBeacon);
                        }
                    }
                }

                for (checkBeacons checkedBeacon : checkedBeacons) {
                    // For example, with getCheckNum() returning 3, a pair seen above -90 in three
                    // callbacks reaches count 3 on the third and is reported then.
                    if (checkedBeacon.count >= getCheckNum()) {
                        // Every pair at or above the threshold is sent, so several can be reported
                        // in one callback, in list order.
                        setBeaconData(checkedBeacon.uuid,String.valueOf(checkedBeacon.major), String.valueOf(checkedBeacon.minor));

                        uuidFind = 1;
                    }
                }

                if (1 == uuidFind) {
                    ignoreRanging = true;
                    beaconManager.isMonitoring();

                    if (scanTimer != null) {
                        scanTimer.cancel();
                    }

                    scanTimer = null;
                    bindBeaconManager();

                    // Sets state 2 only if neither 2 nor 9999 is already set, so an error recorded
                    // first is kept.
                    if((getNatveState() != 2) && (getNatveState() != 9999)) {
                        setNatveState(2);
                    }
                }
            }
        }
    }

    /**
     * Inner class holding one tracked beacon: its latest UUID, major, minor and sighting count.
     */
    class checkBeacons {
        String uuid;
        int major;
        int minor;
        int count;
    }

    /**
     * Initialises the SDK with the application before getting the manager, then registers this
     * object as consumer and range notifier, so the connect and ranging callbacks above arrive on
     * it.
     */
    public void startBeaconService() {

        StartUp.init(hostActivity.getApplication());

        // BeaconManagerインスタンスの取得
        beaconManager = BeaconManager.getInstance(hostActivity.getApplicationContext());
        if (beaconManager == null && useBackgroundMode) {
            beaconManager = BeaconManager.getInstance(hostActivity.getApplicationContext(), useBackgroundMode);
        }

        // BeaconManagerの初期化
        if (beaconManager != null) {
            beaconManager.bind(this);
            beaconManager.addRangeNotifier(this);
        }
    }

}
