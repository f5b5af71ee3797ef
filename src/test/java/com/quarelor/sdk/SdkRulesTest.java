package com.quarelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.quarelor.sdk.model.RegionModel;
import com.quarelor.sdk.repositories.transformer.ServiceRegionJsonTransformer;
import com.quarelor.sdk.repositories.transformer.Transformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    private static List<RegionModel> parse(String json) throws Exception {
        return new ServiceRegionJsonTransformer().transform(new ByteArrayInputStream(json.getBytes("UTF-8"))).getRegionModels();
    }

    @Test
    public void regionAnswersParseOnlyWithTheSuccessCodeAndKeepRegionsWithBadDates() throws Exception {
        try {
            parse("{\"resultCode\":\"BTR500\",\"regions\":[]}");
            fail("a failed answer was taken");
        } catch (Transformer.TransformException expected) {
        }

        List<RegionModel> regions = parse("{\"resultCode\":\"BTR100\",\"regions\":[{\"regionID\":\"R\",\"UUID\":\"u\","
                + "\"regionType\":1,\"beaconType\":2,\"registTime\":\"2026-01-02 03:04:05\",\"lastUpdate\":\"yesterday\"}]}");
        assertEquals(1, regions.size());
        assertEquals(2, regions.get(0).getBeaconType());
        assertNotNull(regions.get(0).getRegisterTime());
        assertNull(regions.get(0).getLastUpdate());
    }

    @Test
    public void onlyIBeaconAdvertisementsAreBeacons() {
        byte[] record = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        record[25] = 0x01;
        record[26] = 0x02;
        Beacon beacon = Beacon.parseBeacon(null, record);
        assertEquals("00000000-0000-0000-0000-000000000000", beacon.getUuid());
        assertEquals(258, beacon.getMajor());

        record[7] = 0x03;
        assertNull(Beacon.parseBeacon(null, record));
    }
}
