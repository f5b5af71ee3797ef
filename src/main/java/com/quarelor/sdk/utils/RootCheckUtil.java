/*
 * Default RootChecker. It reports a device as rooted from its build tags or from su binaries at
 * fixed paths, and it stops at the first hit.
 */
package com.quarelor.sdk.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.quarelor.sdk.RootChecker;

import java.io.File;

/**
 * 標準のroot判定。テスト鍵で署名されたビルドか、suコマンドがあればrootとみなします。
 */
public class RootCheckUtil implements RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"
    };

    @Override
    public boolean isRooted(@NonNull Context context) {
        // The null check guards contains when no build tags are set.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Only the file's existence is tested; it is neither run nor read.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
