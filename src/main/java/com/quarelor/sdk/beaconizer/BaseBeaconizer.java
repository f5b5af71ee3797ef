/*
 * Advertises this device as a Bluetooth LE beacon. The beacon carries a fixed major and minor
 * under the UUID of a stored managed region for the subclass's beacon type.
 * ManagedRegionFetchCallback receives the result of a region fetch, attaches the caller's callback
 * and calls startAdvertising. startAdvertising picks the region, gets the advertiser lazily and
 * starts advertising. AdvertiseCallbackImpl reports the platform result through the same callback
 * and clears the shared starting flag.
 */
package com.quarelor.sdk.beaconizer;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.BeaconCallback;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.RegionManager;
import com.quarelor.sdk.RegionType;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;

import java.util.List;

@TargetApi(21)
abstract class BaseBeaconizer implements Beaconizer {
    /**
     * Set by each subclass constructor and passed with the constant 2 to
     * RegionType.getManagedRegion to select which stored regions this beaconizer may use.
     */
    final int beaconType;
    final RegionManager regionManager;
    private final Context context;
    private final int major;
    private final int minor;
    @Nullable
    private BeaconRegion beaconRegion;
    /**
     * Written only by AdvertiseCallbackImpl, so it reflects the result of the most recent start.
     */
    private boolean advertising = false;
    @Nullable
    private BeaconizerCallback callback;
    @Nullable
    private AdvertiseCallback advertiseCallback;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeAdvertiser bluetoothLeAdvertiser;
    private boolean enabled;
    /**
     * Cleared by both advertise results and by the fetch-failure path in ManagedRegionFetchCallback.
     */
    boolean starting = false;

    /**
     * Major and minor are not range-checked here; BeaconizerFactory limits both to 0..65535 before
     * constructing.
     */
    BaseBeaconizer(Context context, int major, int minor, int beaconType) {
        this.context = context;
        this.major = major;
        this.minor = minor;
        this.regionManager = RegionManager.getInstance(this.context);
        this.beaconType = beaconType;
        this.enabled = true;
    }

    /**
     * A non-null adapter is cached; a null result is not, so a later call repeats the
     * system-service lookup.
     */
    @Nullable
    private BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        return bluetoothAdapter;
    }

    /**
     * Returns null when there is no adapter or the adapter offers no advertiser; only a non-null
     * advertiser is cached.
     */
    @Nullable
    private BluetoothLeAdvertiser getBluetoothLeAdvertiser() {
        if (bluetoothLeAdvertiser != null) {
            return bluetoothLeAdvertiser;
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            return null;
        }
        bluetoothLeAdvertiser = adapter.getBluetoothLeAdvertiser();
        return bluetoothLeAdvertiser;
    }

    /**
     * Reads only regions already stored and uses the first of the list. Each failure goes to
     * callback.onError as a fixed string and returns before the advertiser is touched. The
     * callback must be set beforehand for these errors to be seen.
     */
    final void startAdvertising() {
        List<?> regions = regionManager.getRegions(RegionType.getManagedRegion(2, beaconType));
        beaconRegion = regions.isEmpty() ? null : (BeaconRegion) regions.get(0);
        if (beaconRegion == null) {
            if (callback != null) {
                callback.onError("NotFoundManagedBeaconRegion");
            }

            return;
        }

        final BluetoothLeAdvertiser advertiser = getBluetoothLeAdvertiser();
        if (advertiser == null) {
            if (callback != null) {
                callback.onError("DeviceNotSupportAdvertise");
            }

            return;
        }

        LogManager.i("start advertising, using UUID: " + beaconRegion.getUuid() + "/ major-minor:" + major + "-" + minor);

        // The platform identifies an advertisement by its callback object, and stopAdvertising
        // takes that same object, so this field is the handle for this advertisement.
        this.advertiseCallback = new AdvertiseCallbackImpl();
        LogManager.i("start advertising, using UUID: " + buildAdvertiseData(beaconRegion).getServiceUuids()+ "/ major-minor:" + major + "-" + minor);
        advertiser.startAdvertising(buildAdvertiseSettings(), buildAdvertiseData(beaconRegion), advertiseCallback);
    }

    @NonNull
    protected AdvertiseData buildAdvertiseData(@NonNull BeaconRegion beaconRegion) {
        byte[] data = BeaconUtil.createAdvertiseData(beaconRegion.getUuid(), major, minor);

        // 76 (0x004C) is Apple's company identifier.
        return new AdvertiseData.Builder()
                .addManufacturerData(76, data)
                .build();
    }

    /**
     * A timeout of 0 means no time limit, so advertising continues until it is stopped.
     */
    @NonNull
    protected AdvertiseSettings buildAdvertiseSettings() {
        return new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .setTimeout(0)
                .setConnectable(true)
                .build();
    }

    private class AdvertiseCallbackImpl extends AdvertiseCallback {
        @Override
        public void onStartFailure(final int errorCode) {
            super.onStartFailure(errorCode);

            starting = false;
            advertising = false;

            if (BaseBeaconizer.this.callback != null) {
                BaseBeaconizer.this.callback.onAdvertiseFailure(errorCode);
            }
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);

            starting = false;
            advertising = true;

            if (BaseBeaconizer.this.callback != null) {
                BaseBeaconizer.this.callback.onSuccess();
            }
        }
    }

    /**
     * The beaconizer and callback fields must be set before the fetch completes. On success it
     * starts advertising whatever the Boolean value is.
     */
    static class ManagedRegionFetchCallback implements BeaconCallback<Boolean> {
        BaseBeaconizer    beaconizer;
        BeaconizerCallback callback;

        @Override
        public void onSuccess(Boolean result) {
            this.beaconizer.callback = callback;
            this.beaconizer.startAdvertising();
        }

        /**
         * A failed fetch falls back to any managed region already stored; only when none exists
         * does it report the failure and clear starting itself.
         */
        @Override
        public void onError(Throwable th) {
            LogManager.w("ManagedRegionFetch Failure", th);

            List<?> regionList = this.beaconizer.regionManager.getRegions(RegionType.getManagedRegion(2, this.beaconizer.beaconType));
            if (regionList.isEmpty()) {
                callback.onError("ManagedBeaconRegionFetchFailure");
                this.beaconizer.starting = false;
            } else {
                this.beaconizer.callback = callback;
                this.beaconizer.startAdvertising();
            }
        }
    }
}
