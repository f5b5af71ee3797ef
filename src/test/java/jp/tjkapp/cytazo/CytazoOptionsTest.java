/*
 * Checks that CytazoOptions.setRegion sets the country code Util reports. 0 gives "ja" and 1 gives
 * "en". 2 throws ArrayIndexOutOfBoundsException and leaves "ja" in place.
 */
package jp.tjkapp.cytazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import jp.tjkapp.adfurikunsdk.moviereward.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CytazoOptionsTest {
    @Test
    public void regionTheEngineSetsChoosesTheAdCountry() {
        CytazoOptions.setRegion(1);
        assertEquals("en", Util.getCountryCodeFromRegion());
        CytazoOptions.setRegion(0);
        assertEquals("ja", Util.getCountryCodeFromRegion());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> CytazoOptions.setRegion(2));
        assertEquals("ja", Util.getCountryCodeFromRegion());
    }
}
