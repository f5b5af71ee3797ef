/*
 * Supplies locations through the Play services fused provider, writing the state, location and
 * supported fields it inherits. The constructor starts an asynchronous settings check that sets
 * supported. startFetch then marks WAIT, optionally looks up the provider's cached fix, and, when
 * supported, registers the callback with a request built from the accuracy level. Callback fixes
 * update location and state. getLastLocation merges the cached and callback fixes and drops stale
 * ones. releaseResources unregisters the callback.
 */
package jp.co.oblato.monsterstrike.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import jp.co.oblato.monsterstrike.LocationManagerHelper;
import jp.co.oblato.monsterstrike.LogUtil;
import jp.co.oblato.monsterstrike.MonsterStrike;

public class FusedLocationHelper extends LocationHelperBase {

    public final FusedLocationProviderClient fusedClient;
    public final LocationCallback locationCallback;
    /**
     * Written only by the cache lookup in startFetch, and only with non-null results.
     */
    public Location lastKnownLocation = null;

    public FusedLocationHelper(MonsterStrike game)
    {
        super(game);
        fusedClient = LocationServices.getFusedLocationProviderClient((Context) game);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Locations in a batch are handled in order, so the state reflects the last one. A
                // trailing mock fix leaves USE_MOCK even after earlier successes, and mock fixes
                // never update location.
                if (locationResult != null) {
                    for (Location location : locationResult.getLocations()) {
                        if (location.isFromMockProvider()) {
                            LogUtil.d("LocationHelper", "mock location!!!");
                            state = LocationDispatcher.State.USE_MOCK;
                        }
                        else {
                            FusedLocationHelper.this.location = location;
                            LocationManagerHelper.updateCount();
                            state = LocationDispatcher.State.SUCCESS;
                        }
                    }
                }
            }
        };
        // Runs after the callback exists; with a null onComplete nothing runs when the check ends,
        // and until then supported keeps the value the base class gave it.
        runNow(null);
    }

    @Override
    public final void runNow(final Runnable onComplete) {
        // This request is used only to check location settings; updates are registered in
        // applyAccuracyLevel.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // The listeners run later, and onComplete runs on success or on failure, so callers can
        // wait on either outcome.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient((Context) game).checkLocationSettings(builder.build());
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                LogUtil.d("LocationHelper", "location service is available");
                supported = true;
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LogUtil.d("LocationHelper", "location service is not available");
                supported = false;
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    @Override
    public final void releaseResources() {
        if( fusedClient == null) {
            return;
        }
        // Removes the updates registered in applyAccuracyLevel; lastKnownLocation and location
        // keep their values.
        fusedClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public final Location getLastLocation() {
        // The cached last-known fix competes with the newest callback fix through the base class's
        // choice.
        Location location = pickBetterLocation(lastKnownLocation, this.location);
        LogUtil.d("LocationHelper", "cached location" + location);
        // locations older than 24 hours are dropped
        if( location != null && location.getTime() + 86400000L < System.currentTimeMillis()) {
            location = null;
        }
        return location;
    }

    @Override
    public final void applyAccuracyLevel(AccuracyLevel accuracyLevel) {
        LocationRequest locationRequest;
        // selected by the level's ordinal; other levels fall back to HIGH or MIDDLE
        switch( accuracyLevel.ordinal()) {
            // Ordinals 1, 2 and 3 map to low-power, balanced and high-accuracy requests.
            case 1:
                locationRequest = LocationRequest.create();
                locationRequest.setInterval(0);
                locationRequest.setFastestInterval(0);
                locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                break;
            case 2:
                locationRequest = LocationRequest.create();
                locationRequest.setInterval(0);
                locationRequest.setFastestInterval(0);
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case 3:
                locationRequest = LocationRequest.create();
                locationRequest.setInterval(0);
                locationRequest.setFastestInterval(0);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            default:
                // The fallback recurses, so HIGH and MIDDLE must have ordinals 1 to 3 or it never
                // ends.
                if (active) {
                    applyAccuracyLevel(AccuracyLevel.HIGH);
                }
                else {
                    applyAccuracyLevel(AccuracyLevel.MIDDLE);
                }
                return;
        }
        // Fixes arrive on the main looper, so the callback's writes to state and location happen
        // on the main thread.
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    public final void startFetch() {
        LogUtil.d("LocationHelper", "start fetch");
        // A fetch stays WAIT until a non-mock callback fix gives SUCCESS, a mock fix gives
        // USE_MOCK, or the check below gives UNSUPPORTED.
        state = LocationDispatcher.State.WAIT;

        if( useCache) {
            // The lookup answers later, so a getLastLocation call right after startFetch may not
            // see its result yet.
            fusedClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        lastKnownLocation = location;
                    }
                });
        }
        // The cache lookup is issued before this return, so even an unsupported fetch can fill
        // lastKnownLocation.
        if( supported == false) {
            state = LocationDispatcher.State.UNSUPPORTED;
            return;
        }
        applyAccuracyLevel(accuracyLevel);
    }

}
