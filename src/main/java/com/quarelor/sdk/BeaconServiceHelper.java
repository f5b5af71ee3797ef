/*
 * Static helpers that an app calls around beacon use. They check and request coarse location
 * permission under request code 125, read Bluetooth and root status, fetch the advertising ID, and
 * post monitoring events over HTTP on BeaconManager.scheduler. requestPermissionIfNeeded and
 * handlePermissionRequestResult work as a pair: the first asks only when allowedPermission is
 * false, and the second recognises the answer by the same code. The only state touched here is
 * LogManager's static level, which setLogLevel writes.
 */
package com.quarelor.sdk;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.repositories.AdvertisingIdRepository;
import com.quarelor.sdk.repositories.IAdvertisingIdRepository;
import com.quarelor.sdk.utils.BeaconPreferences;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.RootCheckUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeaconServiceHelper {

  public static boolean allowedPermission(
    Context context
  ) {
    // Runtime permissions start at API 23 (M). Below that the manifest grant is enough, so the
    // check passes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    return ContextCompat.checkSelfPermission(
      context,
      Manifest.permission.ACCESS_COARSE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED;
  }

  @Nullable
  public static IAdvertisingIdRepository.AdvertisingIdParam getAdvertisingId(
    Context context
  ) {
    // Any exception from the repository is logged and turned into null, so callers must handle a
    // null result.
    try {
      return new AdvertisingIdRepository()
        .getAdvertisingIdParam(context);
    } catch (Exception e) {
      LogManager.e("getAdvertisingId()", e);
      return null;
    }
  }

  public static boolean handlePermissionRequestResult(
    Context context,
    int requestCode,
    String[] permissions,
    int[] grantResults
  ) {
    // 125 must match the request code that requestPermissionIfNeeded passes to ActivityCompat, or
    // the answer is not recognised.
    if (
      Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
      requestCode != 125
    ) {
      return false;
    }
    // Returns true as soon as coarse location appears among the answered permissions; grantResults
    // is not read.
    for (String permission : permissions) {
      if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isBluetoothEnabled() {
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // getDefaultAdapter gives null on a device without Bluetooth, and that case counts as not
    // enabled.
    if (bluetoothAdapter == null) {
      return false;
    }
    return bluetoothAdapter.isEnabled();
  }

  /**
   * @return is Rooted Device
   */
  public static boolean isRootedDevice(@NonNull Context context, RootChecker... additionalRootCheckers) {
    // RootCheckUtil always runs first, and any extra checkers follow in the order given. The loop
    // stops at the first checker that reports root. Null or empty varargs leave only the built-in
    // check.
    List<RootChecker> rootCheckers = new ArrayList<>();
    rootCheckers.add(new RootCheckUtil());
    if (additionalRootCheckers != null && additionalRootCheckers.length != 0) {
      rootCheckers.addAll(Arrays.asList(additionalRootCheckers));
    }
    for (RootChecker checker : rootCheckers) {
      if (checker.isRooted(context)) {
        return true;
      }
    }
    return false;
  }

  public static void requestPermissionIfNeeded(
    Activity activity
  ) {
    if (allowedPermission(activity)) {
      return;
    }
    ActivityCompat.requestPermissions(
      activity,
      new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
      125
    );
  }

  public static void dispatchLog(final Context context, final int format, final String regionName) {
    // The request runs on the shared scheduler so the caller's thread never waits on the network.
    // An IOException is dropped, so a failed event is neither retried nor reported.
    BeaconManager.scheduler.execute(new Runnable() {
      @Override
      public void run() {
        try {
          final String action = "BeaconTriggerProvider/MonitoringEvent";
          final BitterHttpDispatcher.BitterHttpParameter params = new BitterHttpDispatcher.ParameterBuilder(context)
            .addDefaultParameters()
            .setEvent(format)
            .setRegion(regionName)
            .buildMap();
          BitterHttpDispatcher.get(context, action, params, true);
        } catch (IOException ignore) {

        }
      }
    });
  }

  public static boolean isAgreement3BitterService(Context context) {
    return BeaconPreferences.newInstance(context).isAgreed();
  }

  public static boolean isSupportBeacon(Context context) {
    return BeaconUtil.isSupportedBeacon(context);
  }

  /**
   * levelFlags replaces the whole static level at once, so it affects every LogManager call in the
   * process.
   */
  public static void setLogLevel(int levelFlags) {
    LogManager.logLevel = levelFlags;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface BeaconLogLevel {}
}
