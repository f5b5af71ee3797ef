/*
 * Checks one beacon reading against a remote one-time validator and reports the result through an
 * optional callback. validate runs local checks in a fixed order: manager present, region UUID
 * among the regions in range, a listed beacon matching the data's segment and key code, and valid
 * major/minor. It stops at the first failed check and reports that check's status. Only after all
 * checks pass does it build a repository task. The task's success handler maps the answer to
 * onSuccess or status 3, its error handler reports status 4, and the task is handed to the shared
 * scheduler.
 */
package com.quarelor.sdk.dynamic;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quarelor.sdk.Beacon;
import com.quarelor.sdk.BeaconData;
import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.model.DynamicBeaconOneTimeValidation;
import com.quarelor.sdk.repositories.DynamicBeaconValidatorRepository;
import com.quarelor.sdk.service.BeaconRegionListManager;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.SingleArgFunction;
import com.quarelor.sdk.utils.TbBTFutureTask;

public class TbOneTimeValidationClient {
    /**
     * One repository instance shared by every validate call.
     */
    private static final DynamicBeaconValidatorRepository validatorRepository = new DynamicBeaconValidatorRepository();

    @Nullable
    private static Beacon findMatchingBeacon(BeaconRegion region, BeaconData data) {
        for (Beacon beacon : BeaconRegionListManager.getInstance().getBeacons(region)) {
            // Segments are compared as ints; a beacon in another segment is skipped before its key
            // code is computed.
            if (BeaconUtil.createSegment(beacon.getMajor()) != data.getSegment()) {
                continue;
            }

            // equals is called on the computed key code, so a null key code in the data simply
            // fails the match.
            if (BeaconUtil.decideKeyCode(beacon.getMajor(), beacon.getMinor()).equals(data.getKeycode())) {
                return beacon;
            }
        }
        return null;
    }

    /**
     * Only the UUID is compared, against every region the manager reports as in range.
     */
    private static boolean isRegionRegistered(Context context, BeaconRegion region) {
        for (BeaconRegion existRegion : BeaconManager.getInstance(context).getRegionsInRange(false)) {
            if (existRegion.getUuid().equals(region.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Failure status: 1 = manager unavailable, 2 = region not registered,
     * 3 = beacon not found or not valid, 4 = validation request failed.
     */
    public static void validate(Context context, BeaconRegion region, BeaconData data, @Nullable final TbOneTimeValidationCallback callback) {
        // Checked first because isRegionRegistered calls a method on the manager instance and
        // would fail on null.
        if (BeaconManager.getInstance(context) == null) {
            reportFailure(callback, 1);
            return;
        }
        if (!isRegionRegistered(context, region)) {
            reportFailure(callback, 2);
            return;
        }
        Beacon beacon = findMatchingBeacon(region, data);
        if (beacon == null) {
            reportFailure(callback, 3);
            return;
        }
        // A found beacon with an invalid major/minor reports the same status 3 as no beacon at
        // all.
        if (!BeaconUtil.isValidMajorMinor(beacon.getMajor(), beacon.getMinor())) {
            reportFailure(callback, 3);
            return;
        }

        TbBTFutureTask<DynamicBeaconOneTimeValidation> task = validatorRepository.getOneTimeValidation(context, beacon.getMajor(), beacon.getMinor()).onSuccess(new SingleArgFunction<DynamicBeaconOneTimeValidation>() {
            @Override
            public void apply(DynamicBeaconOneTimeValidation validation) {
                // An answer other than Valid is a validation failure (3), kept apart from a failed
                // request (4).
                if (validation.isValid()) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    reportFailure(callback, 3);
                }
            }
        }).onError(new SingleArgFunction<Throwable>() {
            @Override
            public void apply(Throwable e) {
                reportFailure(callback, 4);
            }
        });
        // Callbacks come from whatever thread the scheduler runs the task on, not necessarily the
        // caller's.
        BeaconManager.scheduler.execute(task);
    }

    /**
     * Single null check, so every failure path can pass a missing callback.
     */
    private static void reportFailure(@Nullable TbOneTimeValidationCallback callback, @TbOneTimeValidationCallback.OneTimeValidationStatus int status) {
        if (callback != null) {
            callback.onFailure(status);
        }
    }
}
