/*
 * Reads and writes download state in a Bundle under fixed keys: installed, downloaded and ignored
 * flags plus a file id. Each value has a static getter and putter, and all of them except
 * hasInformation reject a null bundle through LoginUtils.notNull. An instance only opens a private
 * SharedPreferences file named by CACHE_KEY and assigns it to the cache field inherited from
 * CachingOperator.
 */
package com.solnonia.pt.gamecashflow.operator;

import android.content.Context;
import android.os.Bundle;

import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.utils.LoginUtils;

public class DownloadFileCachingOperator extends CachingOperator {

    public static final String HAS_INSTALLED_KEY = "com.solnonia.pt.gamecashflow.HasInstalled";
    private static final String DOWNLOADED_KEY = "com.solnonia.pt.gamecashflow.Downloaded";
    private static final String IGNORED_KEY = "com.solnonia.pt.gamecashflow.Ignored";
    public static final String FILEID_KEY = "com.solnonia.pt.gamecashflow.FileId";

    private static final String CACHE_KEY = "com.solnonia.pt.gamecashflow.SharedPreferencesDownloadFile.Cache";

    public static Boolean getHasInstalled(Bundle bundle) {
        LoginUtils.notNull(bundle, "bundle");
        // getBoolean gives false when the key is absent, and the result is boxed into a Boolean.
        return bundle.getBoolean(HAS_INSTALLED_KEY);
    }

    public static Boolean getDownloaded(Bundle bundle) {
        LoginUtils.notNull(bundle, "bundle");
        return bundle.getBoolean(DOWNLOADED_KEY);
    }

    public static Boolean getIgnored(Bundle bundle) {
        LoginUtils.notNull(bundle, "bundle");
        return bundle.getBoolean(IGNORED_KEY);
    }

    public static Long getFileId(Bundle bundle) {
        LoginUtils.notNull(bundle, "bundle");
        // getLong gives 0 when the key is absent.
        return bundle.getLong(FILEID_KEY);
    }

    public static boolean hasInformation(Bundle bundle) {
        // Unlike the other helpers, a null bundle is allowed here and simply gives false.
        if (bundle == null) {
            return false;
        }
        long fileId = bundle.getLong(FILEID_KEY);
        Boolean isIgnore = bundle.getBoolean(IGNORED_KEY);
        // Returns false only when the id is -1 and the ignored flag is false or unset; an id of
        // 42, or ignored set to true, gives true.
        return fileId != -1 || isIgnore != false;
    }

    public static void putHasInstalled(Bundle bundle, Boolean hasInstalled) {
        LoginUtils.notNull(bundle, "bundle");
        // The value is checked because putBoolean takes a primitive, and unboxing a null Boolean
        // would throw.
        LoginUtils.notNull(hasInstalled, "value");
        bundle.putBoolean(HAS_INSTALLED_KEY, hasInstalled);
    }

    public static void putDownloaded(Bundle bundle, Boolean isDownloaded) {
        LoginUtils.notNull(bundle, "bundle");
        LoginUtils.notNull(isDownloaded, "value");
        bundle.putBoolean(DOWNLOADED_KEY, isDownloaded);
    }

    public static void putIgnored(Bundle bundle, Boolean ignored) {
        LoginUtils.notNull(bundle, "bundle");
        LoginUtils.notNull(ignored, "value");
        bundle.putBoolean(IGNORED_KEY, ignored);
    }

    public static void putFileId(Bundle bundle, Long fileId) {
        LoginUtils.notNull(bundle, "bundle");
        bundle.putLong(FILEID_KEY, fileId);
    }

    public DownloadFileCachingOperator(Context context) {

        LoginUtils.notNull(context, "context");
        // Prefers the application context and falls back to the given context if that returns
        // null; either way the same named preferences file is opened.
        Context applicationContext = context.getApplicationContext();

        this.cache = (applicationContext != null ? applicationContext : context)
                .getSharedPreferences(CACHE_KEY, Context.MODE_PRIVATE);

    }
}
