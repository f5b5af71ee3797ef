/*
 * Checks that AdNetworkSetting.isCheckParams accepts a network's param bundle only once every key
 * that network needs holds a usable value.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkSettingTest {
    @Test
    public void networkParamsMustAllBeGiven() {
        Bundle admob = new Bundle();
        assertFalse(AdNetworkSetting.INSTANCE.isCheckParams(admob, CytazoAdNetwork.AdNetwork.ADMOB));
        // The literal string "null" is treated as missing, as the next assertion shows.
        admob.putString("ad_unit_id", "null");
        assertFalse(AdNetworkSetting.INSTANCE.isCheckParams(admob, CytazoAdNetwork.AdNetwork.ADMOB));
        admob.putString("ad_unit_id", "ca-app-pub-1/2");
        assertTrue(AdNetworkSetting.INSTANCE.isCheckParams(admob, CytazoAdNetwork.AdNetwork.ADMOB));

        Bundle pangle = new Bundle();
        // A bundle holding only some of the keys is rejected. A null bundle is rejected too, not
        // thrown on.
        pangle.putString("appid", "81");
        assertFalse(AdNetworkSetting.INSTANCE.isCheckParams(pangle, CytazoAdNetwork.AdNetwork.PANGLE));
        pangle.putString("ad_slot_id", "98");
        assertTrue(AdNetworkSetting.INSTANCE.isCheckParams(pangle, CytazoAdNetwork.AdNetwork.PANGLE));
        assertFalse(AdNetworkSetting.INSTANCE.isCheckParams(null, CytazoAdNetwork.AdNetwork.PANGLE));
    }
}
