/*
 * Provides a per-installation identifier. The first call creates a file in the app's files
 * directory holding a random UUID, and the id is then read back and cached in a static field. The
 * method is synchronized, so concurrent first calls create one file and share one cached value.
 */
package com.quarelor.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * インストールごとの端末ID。初回に生成してファイルに保存します。
 */
public class QuareLorInstallation {

    private static final String INSTALLATION = "QUARELOR_INSTALLATION";

    private static String id = null;

    public static synchronized String id(Context context) {
        if (id == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                id = readInstallationFile(installation);
            } catch (IOException e) {
                LogManager.e("installation id", e);
                // On an I/O failure, null is returned and the cache stays empty, so the next call
                // tries again.
                return null;
            }
        }
        return id;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try {
            // The whole file content becomes the id. Its length is cast to int, so the file is
            // expected to be small.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, "UTF-8");
        } finally {
            f.close();
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            // The stored id is a random UUID in its 36-character text form.
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
