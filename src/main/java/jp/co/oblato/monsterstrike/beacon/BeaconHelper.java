/*
 * Runs the startup checks for beacon scanning on a host activity and reports each failure to
 * native code. startUp checks beacon support, checks that a Bluetooth adapter exists and is on,
 * and then hands off to StartBeaconTask, which starts scanning if location permission is granted
 * or asks for it if not. When Bluetooth is off or permission is missing, startUp returns, and the
 * activity's result callbacks call startUp again after the user answers. The constructor must run
 * first, because it sets the static activity and service that every static method uses. Failures
 * record an error pair and native state 9999.
 */
package jp.co.oblato.monsterstrike.beacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.quarelor.sdk.BeaconServiceHelper;

import jp.co.oblato.monsterstrike.LogUtil;

public class BeaconHelper {
    /**
     * Request code for the Bluetooth-enable prompt; onActivityResult acts only on this code and
     * ignores all others.
     */
    private static final int REQUEST_ENABLE_BT = 60000;

    static Activity activity;
    private static BeaconService beaconService;

    /**
     * Assigns static fields through the instance, so a later construction replaces the activity
     * and service that every static method uses.
     */
    public BeaconHelper(Activity activity) {
        this.activity = activity;
        this.beaconService = new BeaconService(this.activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String TAG = "DynamicSample";

        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (requestCode == REQUEST_ENABLE_BT) {
                    // Cancelling the Bluetooth prompt records pair (11,0) and state 9999 and
                    // breaks out, so startUp is not tried again.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        Log.w(TAG, "OS Bluetooth ON/OFF キャンセル");
                        BeaconService.setErrCode(11,0);
                        BeaconService.setNatveState(9999);
                        break;
                    }
                    // Any other result runs the whole check again; if Bluetooth is still off,
                    // startUp shows the prompt again.
                    startUp();  // startUpから戻り先無し
                } else {
                    BeaconService.setErrCode(20,2);
                    BeaconService.setNatveState(9999);
                }
            default:
                break;
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final String TAG = "DynamicSample";

        // Continues only when the SDK reports that it handled this request; otherwise nothing is
        // recorded.
        boolean result = BeaconServiceHelper.handlePermissionRequestResult(activity, requestCode, permissions, grantResults);
        if (result) {
            boolean areAllowedPermission = BeaconServiceHelper.allowedPermission(activity);
            if (areAllowedPermission) {
                // 位置情報サービスの許可がされた時
                // 端末が3Bitterデバイスをサポートしているかを確認
                startUp();  // startUpから戻り先無し
            } else {
                // 位置情報サービスの許可がされていない時
                Log.w(TAG, "位置情報サービス使用が許可されていません");
                BeaconService.setErrCode(12,0);
                BeaconService.setNatveState(9999);
            }
        }
    }

    public static void startUp() {
        final String TAG = "BeaconHelper";
        LogUtil.d(TAG, "startUp start\n");

        try {
          // Support is queried first but acted on only after Bluetooth is confirmed on; an
          // exception from any of these calls lands in the catch and records (20,1).
          boolean isSupported = BeaconServiceHelper.isSupportBeacon(activity);

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // 端末が Bluetooth アダプターを搭載しているかを確認
            if (bluetoothAdapter == null) {
                BeaconService.setErrCode(10,0);
                BeaconService.setNatveState(9999);
                return;
            }

             // Bluetooth アダプターに対して Bluetooth オンを要求

             if (!bluetoothAdapter.isEnabled()) {
                 Intent intentBluetoothEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                 // Returns without recording anything; the flow resumes in onActivityResult under
                 // REQUEST_ENABLE_BT.
                 activity.startActivityForResult(intentBluetoothEnabled, REQUEST_ENABLE_BT);
                 return;
             }

            // 端末が3Bitterデバイスをサポートしているときはtrue、していないときはfalse
            if (isSupported) {
                new StartBeaconTask().execute();
            } else {
                BeaconService.setErrCode(10,0);
                BeaconService.setNatveState(9999);
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "startUp error\n");
            BeaconService.setErrCode(20,1);
            BeaconService.setNatveState(9999);
        }
    }


    /**
     * Does no background work; it exists only so that onPostExecute runs on the main thread after
     * execute.
     */
    public static class StartBeaconTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            boolean isAllowed = BeaconServiceHelper.allowedPermission(activity);
            if (isAllowed == true) {
                beaconService.startBeaconService();
            } else {  //位置情報サー許可されていない時はパーミッション許可
                // Scanning is not started here; once the user answers, onRequestPermissionsResult
                // calls startUp again, which reaches this task once more.
                BeaconServiceHelper.requestPermissionIfNeeded(activity);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }

}
