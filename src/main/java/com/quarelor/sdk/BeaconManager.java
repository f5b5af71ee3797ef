/*
 * Process-wide singleton that coordinates beacon scanning. Consumers bind through it to
 * BeaconService, and once the service connects, the resulting Messenger carries start and stop
 * ranging messages with a region type and scan timings. getInstance gates creation on a stored
 * agreement flag. Construction makes the region manager fetch service regions and links it to a
 * UsableBeaconManager. Ranging calls return false while messenger is null, so a bind must complete
 * first. The notifier sets, consumer map and active region list are shared between caller threads
 * and service callbacks.
 */
package com.quarelor.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.repositories.ConfigRepository;
import com.quarelor.sdk.service.BeaconRegionListManager;
import com.quarelor.sdk.service.BeaconService;
import com.quarelor.sdk.service.StartRMData;
import com.quarelor.sdk.utils.BeaconPreferences;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.BitterUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.StartUp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Beaconを管理をします。
 */
public class BeaconManager implements IBeaconManager {

  /**
   * Age after which Beacon.isExpired reports a beacon as stale: 20 seconds, or 20000 ms.
   */
  public static final long BEACON_EXPIRE_MILLIS = TimeUnit.SECONDS.toMillis(20);

  private static BeaconManager instance;
  public static ScheduledExecutorService scheduler;
  // Handler to execute tasks in main thread
  static Handler mainHandler;

  static {
    // Static two-thread pool shared across the SDK; BeaconLogTracker schedules its retries here.
    scheduler = Executors.newScheduledThreadPool(2);
    mainHandler = new Handler(Looper.getMainLooper());
  }

  @NonNull
  private final Context context;
  private RegionManager regionManager;
  private UsableBeaconManager usableBeaconManager;
  private Messenger messenger;
  /**
   * Maps each bound consumer to whether it has already received onBeaconServiceConnect. Membership
   * also decides whether bind or unbind touches the service.
   */
  private final ConcurrentMap<BeaconConsumer, ConsumerInfo> consumerInfoMap = new ConcurrentHashMap<>();
  private final BeaconRegionListManager regionListManager = BeaconRegionListManager.getInstance();

  private final Set<BeaconRangeNotifier> rangeNotifiers = new CopyOnWriteArraySet<>();
  private final Set<BeaconMonitorNotifier> monitorNotifiers = new CopyOnWriteArraySet<>();

  /* 監視対象のregion */
  private final List<RegionType> regionTypes = new ArrayList<>();
  /** service側で既にscan中のregion。 */
  private final List<RegionType> activeRegionTypes = new ArrayList<>();

  @NonNull
  private final ConfigRepository configRepository;

  private BeaconLogTracker logTracker;

  /**
   * コンシューマーの接続状態。
   *
   */
  private class ConsumerInfo {
    public boolean bound = false;
  }

  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

      // Stores the messenger before notifying consumers, so their onBeaconServiceConnect callbacks
      // can already send ranging messages.
      messenger = new Messenger(iBinder);
      synchronized (consumerInfoMap) {
        for (Map.Entry<BeaconConsumer, ConsumerInfo> consumerEntry : consumerInfoMap.entrySet()) {
          // Only consumers not yet flagged are notified, so a reconnect does not call
          // onBeaconServiceConnect twice for the same consumer.
          if (!consumerEntry.getValue().bound) {
            consumerEntry.getKey().onBeaconServiceConnect();
            consumerEntry.getValue().bound = true;
          }
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // Clearing the messenger makes later start or stop ranging calls return false until the
      // service reconnects.
      messenger = null;
    }
  };

  @Nullable
  public static synchronized IBeaconManager getInstance(Context context) {
    // Returns an existing instance without re-checking agreement; otherwise the agreement reported
    // by BeaconServiceHelper decides whether one is created.
    if (instance != null) {
      return instance;
    } else {
      return getInstance(context, BeaconServiceHelper.isAgreement3BitterService(context));
    }
  }

  @Nullable
  public static IBeaconManager getInstance(Context context, boolean isAllow) {
    synchronized (BeaconManager.class) {
      // Four cases follow. Not allowed with no instance stores false and returns null. Allowed
      // with an instance returns it. Allowed with no instance stores true and creates one. Not
      // allowed with an instance stores false, drops the instance and returns null.
      if (!isAllow && instance == null) {
        BeaconPreferences.newInstance(context).setAgreement(false);
        LogManager.i("not allowed. instance was null.");
        return null;
      }

      if (isAllow && instance != null) {
        return instance;
      }

      BeaconPreferences.newInstance(context).setAgreement(isAllow);
      if (isAllow) {
        synchronized (BeaconManager.class) {
          if (instance == null) {
            // Passes the application context, so the singleton does not hold on to an Activity.
            instance = new BeaconManager(context.getApplicationContext());
          }
          return instance;
        }
      } else {
        instance = null;
        LogManager.i("not allowed. instance was null.");
        return null;
      }
    }
  }

  private BeaconManager(@NonNull Context context) {
    this.context = context.getApplicationContext();
    regionManager = RegionManager.getInstance(this.context);
    // Region fetching starts before the UsableBeaconManager is attached. configRepository is read
    // later by getScanPeriod for the background period.
    regionManager.fetchServiceRegions();
    usableBeaconManager = new UsableBeaconManager(this.context);
    regionManager.setBeaconManager(usableBeaconManager);
    configRepository = ConfigRepository.newInstance(context);
  }

  private long getScanPeriod(boolean enable) {
    // High mode wins when ranging is requested or any region is already active, and BitterUtil
    // enables it. Otherwise startup mode picks its own pair. The normal idle period comes from the
    // config value in seconds, so 60 becomes 60000 ms.
    if ((enable || !this.activeRegionTypes.isEmpty()) && BitterUtil.enabledHighMode(context)) {
      return TbBTConstants.HIGH_MODE_SCAN_PERIOD;
    }

    if (StartUp.get().isStartUpMode()) {
      return enable ? TbBTConstants.STARTUP_RANGING_SCAN_PERIOD : TbBTConstants.STARTUP_IDLE_SCAN_PERIOD;
    } else {
      return enable ? TbBTConstants.RANGING_SCAN_PERIOD : TimeUnit.SECONDS.toMillis(configRepository.getBackgroundPeriodTime());
    }
  }

  private long getScanDuration(boolean enable) {
    // Chooses among the same modes as getScanPeriod, but the idle duration here is a constant
    // rather than a config value.
    if ((enable || !this.activeRegionTypes.isEmpty()) && BitterUtil.enabledHighMode(context)) {
      return TbBTConstants.HIGH_MODE_SCAN_DURATION;
    }

    if (StartUp.get().isStartUpMode()) {
      return enable ? TbBTConstants.STARTUP_RANGING_SCAN_DURATION : TbBTConstants.STARTUP_IDLE_SCAN_DURATION;
    } else {
      return enable ? TbBTConstants.RANGING_SCAN_DURATION : TbBTConstants.IDLE_SCAN_DURATION;
    }
  }


  private boolean isRegionActive(@NonNull RegionType regionType) {
    synchronized (activeRegionTypes) {
      return activeRegionTypes.contains(regionType);
    }
  }

  private boolean sendStartRanging(RegionType regionType) {
    Message msg = Message.obtain(null, 2, 0, 0);

    // The message carries the region type with the ranging-mode duration and period chosen by
    // getScanDuration(true) and getScanPeriod(true).
    msg.obj = new StartRMData(regionType, getScanDuration(true), getScanPeriod(true));

    try {
      messenger.send(msg);
    } catch (RemoteException e) {
      LogManager.e("", e);
      return false;
    }

    return true;
  }

  private boolean sendStopRanging(RegionType regionType) {
    Message msg = Message.obtain(null, 3, 0, 0);
    // Stop requests carry the non-ranging timings from getScanDuration(false) and
    // getScanPeriod(false).
    msg.obj = new StartRMData(regionType, getScanDuration(false), getScanPeriod(false));

    try {
      messenger.send(msg);

    } catch (RemoteException e) {
      LogManager.e("", e);
      return false;
    }

    // Runs only after a successful send; a failed send returns before pending track-log state is
    // cleared.
    if (logTracker != null) {
      logTracker.reset();
    }
    return true;
  }

  @Override
  public List<BeaconRegion> getRegionsInRange(boolean includeMonitoring) {
    if (includeMonitoring) {
      // true selects the SERVICE_DEFAULT regions and false the SERVICE_TYPE_2 regions.
      return regionManager.getRegions(RegionType.SERVICE_DEFAULT);

    } else {
      return regionManager.getRegions(RegionType.SERVICE_TYPE_2);
    }
  }

  @Override
  public void addRangeNotifier(@Nullable BeaconRangeNotifier rangeNotifier) {
    if (rangeNotifier == null) {
      return;
    }
    synchronized (rangeNotifiers) {
      rangeNotifiers.add(rangeNotifier);
    }
  }

  @NonNull
  @Override
  public List<BeaconRegion> getMonitoredRegions() {
    List<BeaconRegion> result = new ArrayList<>();
    // Iterates regionTypes, so the result is the concatenation of each type's regions in list
    // order.
    for (RegionType type : regionTypes) {
      result.addAll(regionManager.getRegions(type));
    }
    return result;
  }


  @Override
  public void bind(@NonNull BeaconConsumer consumer) {
    if (!BeaconUtil.isSupportedBeacon(context)) {
      LogManager.w("この端末(OS)はSupportされてません。");
      return;
    }

    synchronized (this.consumerInfoMap) {
      // putIfAbsent returns null only for a new consumer, so the service is bound once per
      // consumer; repeat binds just log.
      if (this.consumerInfoMap.putIfAbsent(consumer, new ConsumerInfo()) != null) {
        LogManager.d("This consumer is already bound");
      } else {
        LogManager.d("This consumer is not bound.  binding: " + consumer);
        Intent intent = new Intent(this.context, BeaconService.class);
        // BIND_AUTO_CREATE creates the service if needed. The single shared serviceConnection
        // receives the connection callback on behalf of every consumer.
        consumer.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        LogManager.d("consumer count is now:" + consumerInfoMap.size());
      }
    }
  }


  @Override
  public void unbind(@NonNull BeaconConsumer consumer) {
    if (!BeaconUtil.isSupportedBeacon(context)) {
      LogManager.w("この端末(OS)はSupportされてません。");
      return;
    }

    synchronized (this.consumerInfoMap) {
      if (this.consumerInfoMap.containsKey(consumer)) {
        LogManager.d("Unbinding");
        consumer.unbindService(this.serviceConnection);
        this.consumerInfoMap.remove(consumer);
        // When the last consumer leaves, the messenger and active regions are cleared, so a later
        // bind starts with no region marked active.
        if (consumerInfoMap.size() == 0) {
          // If all consumers are unbound, we invalidate msger.
          this.messenger = null;
          synchronized (activeRegionTypes) {
            activeRegionTypes.clear();
          }
        }
      } else {
        LogManager.d("This consumer is not bound to:" + consumer);
        LogManager.d("Bound consumers: ");
        for (Map.Entry<BeaconConsumer, ConsumerInfo> consumerInfoEntry :
                consumerInfoMap.entrySet()) {
          LogManager.d(String.valueOf(consumerInfoEntry.getKey()));
        }
      }
    }

  }

  @Override
  public boolean removeRangeNotifier(@Nullable BeaconRangeNotifier rangeNotifier) {
    if (rangeNotifier == null) {
      return false;
    }
    synchronized (rangeNotifiers) {
      return rangeNotifiers.remove(rangeNotifier);
    }
  }

  @Override
  public boolean isServiceReady() {
    final RegionType regionType = RegionType.getServiceRegion(2);
    // Starts ranging for RegionType.getServiceRegion(2) only when connected and the region is not
    // already active. It adds the region to activeRegionTypes only after the send succeeds, so a
    // second call returns false.
    if (messenger != null &&
            !isRegionActive(regionType) &&
            sendStartRanging(regionType)) {
      activeRegionTypes.add(regionType);
      return true;
    }
    return false;
  }

  @NonNull
  @Override
  public List<BeaconRegion> getRangedRegions() {
    List<BeaconRegion> result = new ArrayList<>();
    for (RegionType type : this.activeRegionTypes) {
      result.addAll(regionManager.getRegions(type));
    }
    return result;
  }

  @Override
  public boolean isMonitoring() {
    final RegionType regionType = RegionType.getServiceRegion(2);
    // Sends the stop for the same region type as isServiceReady and removes it from the active
    // list on success. It does not check whether the region was active.
    if (messenger != null && sendStopRanging(regionType)) {
      activeRegionTypes.remove(regionType);
      return true;
    }
    return false;
  }

  @Override
  public boolean isBoundToService() {
    // True while at least one consumer is in the map, even before the service has connected.
    return !consumerInfoMap.isEmpty();
  }

  @NonNull
  @Override
  public Set<BeaconRangeNotifier> getRangeNotifiers() {
    // Returns a copy, so callers can iterate or change it without affecting the registered
    // notifiers.
    return new HashSet<>(rangeNotifiers);
  }

  @Override
  public boolean isScanning() {
    // Checks only MANAGED_101 in the active list.
    return isRegionActive(RegionType.MANAGED_101);
  }

  @NonNull
  @Override
  public Set<BeaconMonitorNotifier> getMonitorNotifiers() {
    return new HashSet<>(monitorNotifiers);
  }

  /* 受信しているビーコン一覧を取得します。 */
  public List<Beacon> getBeacons(@Nullable BeaconRegion beaconRegion) {
    return regionListManager.getBeacons(beaconRegion);
  }
}
