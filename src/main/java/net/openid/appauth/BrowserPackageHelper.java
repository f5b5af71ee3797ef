package net.openid.appauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Iterator;

class BrowserPackageHelper {
    public static final Intent BROWSER_INTENT = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
    public static BrowserPackageHelper instance;
    public String a;

    // true for a VIEW/BROWSABLE filter that handles both http and https without a fixed host
    public static boolean isFullBrowser(ResolveInfo info) {
        String scheme;
        boolean schemeHttp = false;
        boolean schemeHttps = false;
        // The filter must list schemes and no authorities. A filter with authorities is bound to
        // specific hosts, so it is excluded.
        if (info.filter.hasAction("android.intent.action.VIEW")
                && info.filter.hasCategory("android.intent.category.BROWSABLE")
                && info.filter.schemesIterator() != null
                && info.filter.authoritiesIterator() == null) {
            Iterator schemes = info.filter.schemesIterator();
            while (schemes.hasNext()) {
                scheme = (String) schemes.next();
                schemeHttp |= "http".equals(scheme);
                schemeHttps |= "https".equals(scheme);
                // Returns as soon as both schemes are seen, whatever their order in the filter.
                if (schemeHttp && schemeHttps) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lazily created singleton. The method lock and the inner block both lock the class object.
     */
    public static synchronized BrowserPackageHelper getInstance() {
        BrowserPackageHelper browserPackageHelper;
        synchronized (BrowserPackageHelper.class) {
            if (instance == null) {
                instance = new BrowserPackageHelper();
            }
            browserPackageHelper = instance;
        }
        return browserPackageHelper;
    }

    // returns a browser package, preferring one with a Custom Tabs service; the result is cached
    public final String getBrowserPackage(Context context) {
        // The first successful lookup is cached for the life of the process, so a browser
        // installed later is not seen. BrowserSupport.selectBrowser also overwrites this field.
        if (this.a != null) {
            return this.a;
        }
        PackageManager pm = context.getPackageManager();
        ResolveInfo firstBrowsableBrowser = null;
        // Flag 64 is PackageManager.GET_RESOLVED_FILTER, which isFullBrowser needs because it
        // reads info.filter.
        Iterator it = pm.queryIntentActivities(BROWSER_INTENT, 64).iterator();
        while (it.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) it.next();
            if (isFullBrowser(resolveInfo)) {
                if (firstBrowsableBrowser == null) {
                    firstBrowsableBrowser = resolveInfo;
                }
                String resolvedPackageName = resolveInfo.activityInfo.packageName;
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(resolvedPackageName);
                // The first qualifying browser that also exposes a Custom Tabs service wins, in
                // the order the package manager returns them.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    this.a = resolveInfo.activityInfo.packageName;
                    return this.a;
                }
            }
        }
        if (firstBrowsableBrowser != null) {
            this.a = firstBrowsableBrowser.activityInfo.packageName;
        } else {
            // Null when nothing qualifies. The cache stays empty, so the next call queries again.
            this.a = null;
        }
        return this.a;
    }

    public BrowserPackageHelper() {}
}
