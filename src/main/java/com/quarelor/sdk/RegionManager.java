/*
 * Singleton holding the in-memory set of beacon regions, merged from service regions fetched over
 * the network and rows of the local "regions" table. The constructor blocks on one service fetch,
 * where any failure is swallowed, and then loads every stored row. Later fetches go through
 * syncSavedRegions, which inserts each fetched model and deletes stored rows of the same query
 * that the fetch no longer returns. getRegions picks a view of the set by RegionType: by beacon
 * type, as managed 102 subsets, or as regions built from the UsableBeaconManager given to
 * setBeaconManager.
 */
package com.quarelor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.quarelor.sdk.data.db.Dao;
import com.quarelor.sdk.data.db.DaoImpl;
import com.quarelor.sdk.model.RegionModel;
import com.quarelor.sdk.model.ServiceRegion;
import com.quarelor.sdk.repositories.ServiceRegionRepository;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.BitterUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.SingleArgFunction;
import com.quarelor.sdk.utils.TbBTFutureTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class RegionManager {

  private final Context context;
  private final Dao dao;
  /**
   * A copy-on-write set lets getRegions iterate while sync callbacks on the scheduler add and
   * remove entries.
   */
  private final Set<BeaconRegion> regions = new CopyOnWriteArraySet<>();
  
  /**
   * Static and filled only by the constructor. removeRegion refuses to delete any member, so these
   * regions stay for the life of the process.
   */
  private static final Set<BeaconRegion> serviceRegions = new HashSet<>();

  private ServiceRegionRepository serviceRegionRepository = new ServiceRegionRepository();

  /**
   * Holds the first successful fetch, which fetchServiceRegion returns from then on without
   * fetching again.
   */
  private ServiceRegion serviceRegion = null;

  // store usable regions
  private List<BeaconRegion> usableRegions;

  private UsableBeaconManager beaconManager;

  /**
   * The beacon count seen when usableRegions was last built. A different count forces a rebuild.
   */
  private int lastBeaconCount = 0;
  private static RegionManager instance;

  private RegionManager(Context context) {
    this.context = context;
    // サービス領域の取得に失敗しても、保存済みの領域は読み込む
    try {
        // The call blocks here until the scheduler has run the fetch task. Each model becomes a
        // region of type 100 with managed type 1.
        ServiceRegion serviceRegion = fetchServiceRegion();
        for (RegionModel model : serviceRegion.getRegionModels()) {
          serviceRegions.add(new BeaconRegion(model.getRegionId(), model.getUuid(), 100, 1, model.getBeaconType()));
       }
       regions.addAll(serviceRegions);
    } catch (Exception e) {
    }
    // dao is assigned only after the service fetch, so nothing on the fetch path may use it.
    this.dao = new DaoImpl(context);
    regions.addAll(dao.queryAll("regions", regionRowMapper));
  }

  private static final Dao.RowMapper<BeaconRegion> regionRowMapper = new Dao.RowMapper<BeaconRegion>() {
    @Override
    public BeaconRegion mapRow(Cursor cursor, int rowNum) {
      // Column values feed the constructor in this order: region id, uuid, region type, managed
      // region type, beacon type.
      return new BeaconRegion(
        cursor.getString(cursor.getColumnIndexOrThrow("region_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
        cursor.getInt(cursor.getColumnIndexOrThrow("region_type")),
        cursor.getInt(cursor.getColumnIndexOrThrow("managed_region_type")),
        cursor.getInt(cursor.getColumnIndexOrThrow("beacon_type"))
      );
    }
  };
  /**
   * synchronized, so concurrent callers cannot start two fetches. task.get() waits for the
   * scheduler to run the task and rethrows its failure as ExecutionException.
   */
  private synchronized ServiceRegion fetchServiceRegion() throws InterruptedException, ExecutionException {
    if (serviceRegion != null) {
       return serviceRegion;    
    }
    FutureTask<ServiceRegion> task = serviceRegionRepository.createFetchTask(context);
    BeaconManager.scheduler.submit(task);
    return serviceRegion = task.get();
  }

  private void removeRegion(@NonNull BeaconRegion region) {
    // Regions from the construction-time service fetch are kept in both the table and the set.
    if (serviceRegions.contains(region)) {
        return;
    }
    dao.delete(
      "regions",
      "region_id = ?",
      new String[]{region.getRegionId()}
    );
    regions.remove(region);
  }

  private List<BeaconRegion> getManagedRegions(int managedRegionType) {
    List<BeaconRegion> regions = new ArrayList<>();
    for (BeaconRegion region : this.regions) {
      // Keeps only regions of type 102 with the requested managed type. For example, managed type
      // 3 selects entries with region type 102 and managed type 3, whatever their beacon type.
      if (region.getRegionType() == 102 && managedRegionType == region.getManagedRegionType()) {
        regions.add(region);
      }
    }
    return regions;
  }

  @NonNull
  private List<BeaconRegion> getRegionsByType(int beaconType) {
    List<BeaconRegion> regions = new ArrayList<>();
    for (BeaconRegion region : this.regions) {
      if (region.getBeaconType() == beaconType) {
        regions.add(region);
      }
    }
    return regions;
  }

  private List<UsableBeaconManager.UsableBeacon> getUsableBeacons() {
    if (beaconManager == null) {
      return Collections.emptyList();
    }
    return beaconManager.getUsableBeacons();
  }

  public static RegionManager getInstance(Context context) {
    synchronized (RegionManager.class) {
      if (instance == null) {
        synchronized (RegionManager.class) {
          if (instance == null) {
            instance = new RegionManager(context);
          }
          return instance;
        }
      }
      return instance;
    }
  }

  @NonNull
  private List<BeaconRegion> getUsableRegions() {
    if (beaconManager == null) {
      return Collections.emptyList();
    }

    // The cached list is reused while getBeaconCount is unchanged. For example, a list built at 5
    // beacons is returned until the count differs from 5.
    if (usableRegions != null) {
      int count = beaconManager.getBeaconCount();
      if (count == lastBeaconCount) {
        return usableRegions;
      }
    }

    List<UsableBeaconManager.UsableBeacon> usableBeacons = getUsableBeacons();

    // The early empty returns leave usableRegions and lastBeaconCount untouched, so the next call
    // tries again.
    if (usableBeacons.isEmpty()) {
      return Collections.emptyList();
    }
    // usableBeaconは存在する状態

    List<BeaconRegion> uuidRegionList = getRegionsByType(1);

    if (uuidRegionList.isEmpty()) {
      return Collections.emptyList();
    }
    // リージョンが存在する状態。1個目だけとる

    BeaconRegion region = uuidRegionList.get(0);
    usableRegions = new ArrayList<>();

    for (UsableBeaconManager.UsableBeacon beacon : usableBeacons) {
      // Each usable beacon yields region id "<first beacon-type-1 region id>-<beacon id>", with
      // its uuid, major and minor, region type 101, and managed and beacon type 1. For example,
      // region "R" and beacon id 7 give "R-7".
      usableRegions.add(
        new BeaconRegion(
          region.getRegionId() + "-" + beacon.getId(),
          beacon.getUuid(),
          beacon.getMajor(),
          beacon.getMinor(),
          101,
          1,
          1
        )
      );
    }

    lastBeaconCount = beaconManager.getBeaconCount();

    return usableRegions;
  }

  /**
   * Inserts a table row and then adds the matching in-memory region. Register and update times are
   * stored as strings from BitterUtil.date2Str.
   */
  private synchronized void saveRegion(@NonNull RegionModel region, int regionType) {

    ContentValues values = new ContentValues();
    values.put("region_id", region.getRegionId());
    values.put("uuid", region.getUuid());
    values.put("register_time", BitterUtil.date2Str(region.getRegisterTime(), null));
    values.put("last_updated", BitterUtil.date2Str(region.getLastUpdate(), null));
    values.put("region_type", regionType);
    values.put("managed_region_type", region.getManagedRegionType());
    values.put("beacon_type", region.getBeaconType());

    dao.insert(
        "regions",
        values
    );

    regions.add(new BeaconRegion(
      region,
      regionType,
      region.getManagedRegionType(),
      region.getBeaconType()
    ));

    LogManager.d(regions.toString());
  }

  /**
   * Package-private variant that matches stored rows by region type and managed type, across every
   * beacon type. RegionSyncHook calls it.
   */
  final synchronized List<RegionModel> syncRegions(
    List<RegionModel> regionModels,
    final int regionType,
    int managedRegionType
  ) {
    List<BeaconRegion> saved = dao.query(
      "regions",
      "region_type = ? AND managed_region_type = ?",
      new String[]{String.valueOf(regionType), String.valueOf(managedRegionType)},
      regionRowMapper);

    return syncSavedRegions(regionModels, regionType, saved);
  }

  /**
   * Also filters by beacon type, so syncing beacon type 1 never deletes stored rows of beacon type
   * 2.
   */
  private synchronized List<RegionModel> syncRegions(
    List<RegionModel> regionModels,
    final int regionType,
    int managedRegionType,
    int beaconType
  ) {
    List<BeaconRegion> saved = dao.query(
      "regions",
      "region_type = ? AND managed_region_type = ? AND beacon_type = ?",
      new String[]{String.valueOf(regionType), String.valueOf(managedRegionType), String.valueOf(beaconType)},
      regionRowMapper);

    return syncSavedRegions(regionModels, regionType, saved);
  }

  /**
   * Example: stored {A, B}, fetched {A, C}. A and C are inserted, and A is struck from the stored
   * list through isSameRegion. That leaves B, which removeRegion deletes. The input list is
   * returned as is.
   */
  private synchronized List<RegionModel> syncSavedRegions(
    List<RegionModel> regionModels,
    final int regionType,
    List<BeaconRegion> saved
  ) {
    synchronized (regions) {
      for (RegionModel region : regionModels) {
        saveRegion(region, regionType);
        removeMatchingRegion(saved, region);
      }
      for (BeaconRegion region : saved) {
        removeRegion(region);
      }
    }

    return regionModels;
  }

  private void removeMatchingRegion(List<BeaconRegion> saved, RegionModel region) {
    for (BeaconRegion savedRegion : saved) {
      if (BeaconUtil.isSameRegion(savedRegion, region)) {
        // Only the first match is removed, and the break ends the loop right after the list it
        // walks has changed.
        saved.remove(savedRegion);
        break;
      }
    }
  }

  private void fetchAndSyncRegions(final int beaconType) {
    // Asynchronous. On success the models are synced as region type 100, managed type 1 and this
    // beacon type; on failure a warning is logged and stored regions are kept.
    TbBTFutureTask<ServiceRegion> task = serviceRegionRepository.createFetchByTypeTask(context, beaconType)
      .onSuccess(new SingleArgFunction<ServiceRegion>() {
        @Override
        public void apply(ServiceRegion serviceRegion) {
          syncRegions(serviceRegion.getRegionModels(), 100, 1, beaconType);
        }
      }).onFailure(new SingleArgFunction<Throwable>() {
        @Override
        public void apply(Throwable throwable) {
          LogManager.w("ServiceBeacon Fetch Failure.\n" + throwable);
        }
      });
    BeaconManager.scheduler.execute(task);
  }

  @NonNull
  public List<BeaconRegion> getRegions(RegionType region_type) {
    // These four constants are served by beacon type alone, with region type ignored. For example,
    // MANAGED_102_TYPE_3 returns every region whose beacon type is 3. RegionType does not override
    // equals, so the comparison is by identity.
    if (
      region_type.equals(RegionType.SERVICE_DEFAULT) ||
        region_type.equals(RegionType.SERVICE_TYPE_2)
      || region_type.equals(RegionType.MANAGED_102_TYPE_3)
        || region_type.equals(RegionType.MANAGED_102_TYPE_4)
    ) {
      return getRegionsByType(region_type.getBeaconType());
    } else if (region_type.equals(RegionType.MANAGED_101)) {
      return getUsableRegions();
    } else if (
      region_type.equals(RegionType.MANAGED_102_DEFAULT)
        || region_type.equals(RegionType.MANAGED_102_GROUP_3)
    ) {
      return getManagedRegions(region_type.getManagedRegionType());
    }
    // Reached by any RegionType that is not one of the constants, such as one rebuilt from a
    // Parcel.
    return Collections.emptyList();
  }

  void fetchServiceRegions() {
    // Starts two independent tasks, one for beacon type 1 and one for beacon type 2.
    fetchAndSyncRegions(1);
    fetchAndSyncRegions(2);
  }

  public void setBeaconManager(UsableBeaconManager beaconManager) {
    // With null, usable-region lookups return an empty list.
    this.beaconManager = beaconManager;
  }

  /**
   * Sends an error to callback on the main thread. With no callback set, the error is dropped.
   */
  static class ErrorReportHook implements SingleArgFunction<Throwable> {

    BeaconCallback callback;

    @Override
    public void apply(final Throwable error) {
      if (callback != null) {
        BeaconManager.mainHandler.post(
          new Runnable() {
            @Override
            public void run() {
              callback.onError(error);
            }
          }
        );
      }
    }
  }

  /**
   * Callers set the three fields before apply runs. The sync finishes on the calling thread before
   * success is posted to the main thread, and the beaconType field is passed as the managed region
   * type.
   */
  static class RegionSyncHook implements SingleArgFunction<ServiceRegion> {

    RegionManager regionManager;

    int beaconType;

    BeaconCallback callback;

    @Override
    public void apply(ServiceRegion serviceRegion) {
      regionManager.syncRegions(serviceRegion.getRegionModels(), 102, beaconType);
      if (callback != null) {
        BeaconManager.mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onSuccess(true);
          }
        });
      }
    }
  }
}
