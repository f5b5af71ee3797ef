/*
 * Checks that when the managed region fetch reports success for a DynamicBeaconizer, the outcome
 * reaches the client callback, recorded as strings in results.
 */
package com.quarelor.sdk.beaconizer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconizerTest {

    @Test
    public void theAdvertisingResultReachesTheClientAfterTheRegionFetch() {
        final List<String> results = new ArrayList<String>();
        BaseBeaconizer.ManagedRegionFetchCallback fetched = new BaseBeaconizer.ManagedRegionFetchCallback();
        fetched.beaconizer = new DynamicBeaconizer(RuntimeEnvironment.getApplication(), 1, 2);
        fetched.callback = new BeaconizerCallback() {
            public void onSuccess() { results.add("success"); }
            public void onError(String message) { results.add(message); }
            public void onAdvertiseFailure(int status) { results.add("failure " + status); }
        };

        // With no managed region prepared in this test, onSuccess(true) ends in onError with
        // NotFoundManagedBeaconRegion, the only entry recorded.
        fetched.onSuccess(true);
        assertEquals("[NotFoundManagedBeaconRegion]", results.toString());
    }
}
