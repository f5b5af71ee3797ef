package jp.co.oblato.monsterstrike.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.oblato.monsterstrike.LocationManagerHelper;
import jp.co.oblato.monsterstrike.LogUtil;
import jp.co.oblato.monsterstrike.MonsterStrike;

/**
 * Location source backed by the platform LocationManager; this object is also the listener that
 * receives the updates.
 */
public class LegacyLocationHelper extends LocationHelperBase implements  LocationListener {

    public final LocationManager locationManager;

    public Location lastLocation3 = null;

    public LegacyLocationHelper(MonsterStrike game)
    {
        super(game);

        locationManager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        runNow(null);
    }

    @Override
    public final void runNow(Runnable onComplete) {
        if( locationManager == null ) {
            state = LocationDispatcher.State.UNSUPPORTED;
            supported = false;
        } else {
            supported = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public final void releaseResources() {
        if( locationManager == null)
            return;

        locationManager.removeUpdates(this);

        // Clearing lastLocation3 makes the next update pass the filter unconditionally.
        lastLocation3 = null;
    }

    @Override
    public final Location getLastLocation() {
        // Merges the last-known GPS and network fixes with location; disabled providers are
        // not queried.
        Location gpsProviderLocation = null;
        Location networkProviderLocation = null;
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if( gpsEnabled) {
            gpsProviderLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if( networkEnabled) {
            networkProviderLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        Location location = pickBetterLocation(pickBetterLocation(gpsProviderLocation, networkProviderLocation), this.location);
        LogUtil.d("LocationHelper", "cached location" + location);
        // locations older than 24 hours are dropped
        if( location != null && location.getTime() + 86400000L < System.currentTimeMillis()) {
            location = null;
        }
        return location;
    }

    @Override
    public final void applyAccuracyLevel(AccuracyLevel accuracyLevel) {
        // AUTO resolves to HIGH while active and to MIDDLE otherwise.
        if( accuracyLevel == AccuracyLevel.AUTO) {
            if( active) {
                applyAccuracyLevel(AccuracyLevel.HIGH);
            }
            else {
                applyAccuracyLevel(AccuracyLevel.MIDDLE);
            }
            return;
        }
        // the level with ordinal 3 picks the best provider, all others listen to every enabled one
        switch( accuracyLevel.ordinal()) {
            // Resetting lastLocation3 lets the first update from any provider through. Each
            // enabled provider reports at most every 10 ms or every 1 m of movement.
            default:
                lastLocation3 = null;
                List<String> providers = locationManager.getProviders(true);
                for (String provider: providers) {
                    locationManager.requestLocationUpdates(provider, 10, 1.0f, this);
                }
                break;
            case 3:
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);
                criteria.setAltitudeRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(true);
                criteria.setBearingRequired(false);
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);

                // lastLocation3 is not reset on this path, so the filter keeps comparing against
                // the previous fix.
                String bestProvider = locationManager.getBestProvider(criteria, true);
                locationManager.requestLocationUpdates(bestProvider, 10, 1.0f, this);
                break;
        }
    }

    @Override
    public void onFlushComplete(int requestCode) {
    }
    @Override
    public void onLocationChanged(@NonNull Location location) {
        // An update older than lastLocation3 is never taken. A newer one is taken when it is at
        // least 60000 ms (1 minute) newer or comes from the same provider. It is also taken when
        // the stored fix has no accuracy. Otherwise the new fix needs an accuracy, and either its
        // accuracy value is not above the stored one's, or the stored provider is neither GPS nor
        // network, or the stored provider is network and the new one GPS.
        if (location != null &&
                ( (lastLocation3 == null) ||
                        ( (lastLocation3.getTime() <= location.getTime()
                                && (location.getTime() - lastLocation3.getTime() >= (1 * 60 * 1000)
                                ||
                                lastLocation3.getProvider().equals(location.getProvider() )
                                || lastLocation3.hasAccuracy() == false
                                || (location.hasAccuracy() == true
                                        &&(lastLocation3.getAccuracy() >= location.getAccuracy()
                                                || ( lastLocation3.getProvider().equals(LocationManager.GPS_PROVIDER) == false
                                                    && ( lastLocation3.getProvider().equals(LocationManager.NETWORK_PROVIDER) == false
                                                        || location.getProvider().equals(LocationManager.GPS_PROVIDER) == true
                                                ) ) ) )  ) ) )
                    ) ) {
            // Accepted mock fixes still become lastLocation3 and take part in later comparisons,
            // but never reach location.
            lastLocation3 = location;
            if (location.isFromMockProvider()) {
                LogUtil.d("LocationHelper", "mock location!!!");
                state = LocationDispatcher.State.USE_MOCK;
            } else {
                this.location = location;
                LocationManagerHelper.updateCount();
                state = LocationDispatcher.State.SUCCESS;
            }
        }
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onStatusChanged(@NonNull String provider, int status, Bundle extras) {
    }
}
