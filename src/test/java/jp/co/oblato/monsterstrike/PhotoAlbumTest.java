/*
 * Tests of MonsterStrike.registerToPhotoAlbum check which callback reaches the engine:
 * successSavePhoto after a good image, failedSavePhoto for a missing file and denyAccessSavePhoto
 * when storage permission is refused.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

    @After
    public void tearDown() {
        Start.quit();
    }

    @Test
    public void aScreenshotGoesToThePhotoAlbum() throws Exception {
        ActivityController<MonsterStrike> game = Start.launch(null);
        String directory = game.get().getCacheDir().getPath() + "/";
        try (FileOutputStream out = new FileOutputStream(directory + "shot.png")) {
            // A real 4x4 PNG is written into the cache directory so the file exists and can be
            // decoded.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        String engine = Start.engine(() -> MonsterStrike.registerToPhotoAlbum(directory, "shot.png"));

        assertTrue(engine, engine.contains("MonsterStrike.successSavePhoto()"));
        // After a successful save the source file in the cache is deleted.
        assertFalse(new File(directory + "shot.png").exists());
    }

    @Test
    public void aMissingFileOrADeniedPermissionIsReported() {
        ActivityController<MonsterStrike> game = Start.launch(null);

        String engine = Start.engine(() -> {
            MonsterStrike.registerToPhotoAlbum(game.get().getCacheDir().getPath() + "/", "none.png");
            // Request code 3 is the storage permission request; denying it is reported to the
            // engine.
            game.get().onRequestPermissionsResult(3, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_DENIED});
        });

        assertTrue(engine, engine.contains("MonsterStrike.failedSavePhoto()"));
        assertTrue(engine, engine.contains("MonsterStrike.denyAccessSavePhoto()"));
    }
}
