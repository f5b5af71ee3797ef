/*
 * Contract for a beacon manager: service readiness, binding and unbinding of BeaconConsumer
 * instances, monitoring and scanning status, and queries over ranged, monitored and in-range
 * regions and over the registered notifiers. Range notifiers are the only listeners it lets
 * callers add or remove.
 */
package com.quarelor.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Set;

public interface IBeaconManager {

  boolean isServiceReady();

  boolean isMonitoring();

  boolean isScanning();

  void bind(@NonNull BeaconConsumer consumer);

  void unbind(@NonNull BeaconConsumer consumer);

  boolean isBoundToService();

  @NonNull
  List<BeaconRegion> getRangedRegions();

  List<BeaconRegion> getRegionsInRange(boolean inRange);

  @NonNull
  Set<BeaconMonitorNotifier> getMonitorNotifiers();

  @NonNull
  Set<BeaconRangeNotifier> getRangeNotifiers();

  @NonNull
  List<BeaconRegion> getMonitoredRegions();

  void addRangeNotifier(@Nullable BeaconRangeNotifier notifier);

  boolean removeRangeNotifier(@Nullable BeaconRangeNotifier notifier);

}
