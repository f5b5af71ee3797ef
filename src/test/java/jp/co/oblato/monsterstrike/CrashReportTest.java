/*
 * Checks that non-fatal errors and context recorded through MonsterStrike's Crashlytics calls land
 * in the Firebase Crashlytics session files on disk.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private FeaturesStart start;

    @After
    public void tearDown() {
        start.close();
    }

    /** What Crashlytics has written for the open session, file by file. */
    private static String session(String file) throws IOException {
        // Walks the app files directory recursively and joins the UTF-8 text of every file under
        // an open-sessions path whose name starts with the given prefix.
        File dir = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
        StringBuilder text = new StringBuilder();
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            // A Stream has no for-each, so its iterator method is cast to Iterable;
            // try-with-resources closes the walk.
            for (Path path : (Iterable<Path>) files::iterator) {
                if (path.toString().contains("open-sessions") && path.getFileName().toString().startsWith(file)) {
                    text.append(new String(Files.readAllBytes(path), "UTF-8"));
                }
            }
        }
        return text.toString();
    }

    @Test
    public void aNativeNonFatalIsRecordedWithItsFrameKeysAndLog() throws Exception {
        start = new FeaturesStart();

        MonsterStrike.setCrashlyticsLog("stage 5 start");
        MonsterStrike.setCrashlyticsStringKey("stage", "s5");
        MonsterStrike.setCrashlyticsIntKey("hp", 30);
        MonsterStrike.setCrashlyticsBoolKey("boss", true);
        MonsterStrike.setCrashlyticsUserId("user77");
        MonsterStrike.recordCrashlyticsNonFatal("lua", "nil value");

        String event = "";
        // The event file may not be written yet, so it is polled up to 100 times at 50 ms, about 5
        // s, until it names native.lua.
        for (int i = 0; i < 100 && !event.contains("native.lua"); i++) {
            Thread.sleep(50);
            event = session("event");
        }
        assertTrue(event, event.contains("native.lua") && event.contains("NativeNonFatalException") && event.contains("lua: nil value"));
        assertTrue(event.contains("stage 5 start"));
        String keys = session("keys");
        // Keys are stored as strings: the int 30 and the boolean true appear as "30" and "true".
        assertTrue(keys, keys.contains("\"stage\":\"s5\"") && keys.contains("\"hp\":\"30\"") && keys.contains("\"boss\":\"true\""));
        assertTrue(session("user-data").contains("user77"));
    }
}
