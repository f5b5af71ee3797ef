/*
 * Robolectric tests of four SDK rules: parsing the server's region answer, recognising beacon
 * advertisement records, upgrading a version 1 database, and keeping the regions of one beacon
 * type when another type syncs. The sync test resets RegionManager's static singleton and its
 * static service region set by reflection, points the SDK at a local BeaconApiServer through a
 * system property, and in finally stops the server, clears the property and resets the singleton
 * again.
 */
package com.quarelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarelor.sdk.data.db.Dao;
import com.quarelor.sdk.data.db.DaoImpl;
import com.quarelor.sdk.model.RegionModel;
import com.quarelor.sdk.repositories.transformer.ServiceRegionJsonTransformer;
import com.quarelor.sdk.repositories.transformer.Transformer;
import com.quarelor.sdk.server.BeaconApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * Feeds the JSON as UTF-8 bytes through the transformer and returns its region models; a
     * refused answer surfaces as TransformException.
     */
    private static List<RegionModel> parse(String json) throws Exception {
        return new ServiceRegionJsonTransformer().transform(new ByteArrayInputStream(json.getBytes("UTF-8"))).getRegionModels();
    }

    @Test
    public void regionAnswersParseOnlyWithTheSuccessCodeAndKeepRegionsWithBadDates() throws Exception {
        // A result code other than the success one must throw rather than yield an empty list.
        try {
            parse("{\"resultCode\":\"BTR500\",\"regions\":[]}");
            fail("a failed answer was taken");
        } catch (Transformer.TransformException expected) {
        }

        // A date that cannot be parsed does not drop its region: registTime parses, lastUpdate
        // becomes null, and the region is still returned.
        List<RegionModel> regions = parse("{\"resultCode\":\"BTR100\",\"regions\":[{\"regionID\":\"R\",\"UUID\":\"u\","
                + "\"regionType\":1,\"beaconType\":2,\"registTime\":\"2026-01-02 03:04:05\",\"lastUpdate\":\"yesterday\"}]}");
        assertEquals(1, regions.size());
        assertEquals(2, regions.get(0).getBeaconType());
        assertNotNull(regions.get(0).getRegisterTime());
        assertNull(regions.get(0).getLastUpdate());
    }

    @Test
    public void onlyIBeaconAdvertisementsAreBeacons() {
        // The header fills the start and every other byte stays zero, so the parsed UUID reads as
        // all zeros.
        byte[] record = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        // These two bytes form the major, read high byte first: 0x01 * 256 + 0x02 = 258.
        record[25] = 0x01;
        record[26] = 0x02;
        Beacon beacon = Beacon.parseBeacon(null, record);
        assertEquals("00000000-0000-0000-0000-000000000000", beacon.getUuid());
        assertEquals(258, beacon.getMajor());

        // Changing one header byte is enough for the parser to return null.
        record[7] = 0x03;
        assertNull(Beacon.parseBeacon(null, record));
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedWithTheBeaconTypeColumn() {
        Context app = RuntimeEnvironment.getApplication();
        // A version 1 helper creates the old table without beacon_type; its onUpgrade is empty
        // because it never opens a newer file.
        SQLiteDatabase v1 = new SQLiteOpenHelper(app, "3bitter.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE regions(region_id TEXT PRIMARY KEY ON CONFLICT REPLACE, uuid TEXT NOT NULL, "
                        + "register_time TEXT NOT NULL, last_updated TEXT NOT NULL, region_type INTEGER DEFAULT 0, "
                        + "managed_region_type INTEGER DEFAULT 0);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        // Closing the handle lets DaoImpl open the same file at its own version.
        v1.execSQL("INSERT INTO regions VALUES('R', 'u', 'now', 'now', 100, 1);");
        v1.close();

        // Opening through DaoImpl runs the upgrade; the old row must survive and read 0 in the new
        // column.
        List<Integer> beaconTypes = new DaoImpl(app).queryAll("regions", new Dao.RowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cursor, int rowNum) {
                return cursor.getInt(cursor.getColumnIndexOrThrow("beacon_type"));
            }
        });
        assertEquals(1, beaconTypes.size());
        assertEquals(0, (int) beaconTypes.get(0));
    }

    @Test
    public void syncingOneBeaconTypeKeepsTheRegionsOfTheOther() throws Exception {
        // The singleton and the static set would otherwise carry state from earlier tests into
        // this one.
        Field instance = RegionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field serviceRegions = RegionManager.class.getDeclaredField("serviceRegions");
        serviceRegions.setAccessible(true);
        ((Set<?>) serviceRegions.get(null)).clear();
        BeaconApiServer server = new BeaconApiServer();
        // Read by the SDK as its API base, so requests reach the local server.
        System.setProperty("quarelor.api", server.url());
        try {
            RegionManager manager = RegionManager.getInstance(RuntimeEnvironment.getApplication());
            // The regions appear on the server after start-up, as on a later fetch.
            server.addRegion("R1", "b9407f30-f5f8-466e-aff9-25556b57fe6d", 1, 1);
            server.addRegion("R2", "e2c56db5-dffb-48d2-b060-d0f5a71096e0", 1, 2);
            // Three rounds, as the server answers the same regions on every fetch.
            for (int round = 0; round < 3; round++) {
                manager.fetchServiceRegions();
                // Both scheduler threads reach the barrier only once both fetches are done.
                final CyclicBarrier fetched = new CyclicBarrier(3);
                Runnable await = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fetched.await();
                        } catch (Exception e) {
                        }
                    }
                };
                // Two parties come from the scheduler and the third is this thread; a timeout
                // makes await throw and fails the test, and the tasks ignore their own exceptions.
                BeaconManager.scheduler.execute(await);
                BeaconManager.scheduler.execute(await);
                fetched.await(10, TimeUnit.SECONDS);
            }

            // Each beacon type keeps its own single region after the other type's syncs.
            assertEquals(1, manager.getRegions(RegionType.SERVICE_DEFAULT).size());
            assertEquals(1, manager.getRegions(RegionType.SERVICE_TYPE_2).size());
        } finally {
            server.stop();
            System.clearProperty("quarelor.api");
            instance.set(null, null);
        }
    }
}
