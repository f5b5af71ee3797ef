/*
 * Chooses which installed browser the login flow opens and whether a Custom Tabs session may stay
 * on the launch intent. selectBrowser filters candidates with BrowserPackageHelper.isFullBrowser,
 * picks one, keeps it in selectedBrowser and pushes its package into the helper's cache, so later
 * getBrowserPackage calls return that choice. removeUnverifiedSession reads the same cached
 * package.
 */
package net.openid.appauth;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.garnevo.skewer.account.internal.LoginActivity;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.SignatureVerifier;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BrowserSupport {
    public static final Intent BROWSER_INTENT = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
    public LoginActivity activity;
    public SignatureVerifier verifier;
    public ResolveInfo selectedBrowser;

    /**
     * Picks a browser once, keeps it in selectedBrowser and writes its package into the BrowserPackageHelper
     * cache so later lookups use it. Throws code 126 when no qualifying browser exists.
     */
    public final void selectBrowser() throws XflagTokenException {
        String packageName;
        BrowserPackageHelper instance = BrowserPackageHelper.getInstance();
        // A browser chosen by an earlier call is reused without querying again, so the choice is
        // fixed for the object's life.
        if (this.selectedBrowser != null) {
            packageName = this.selectedBrowser.activityInfo.packageName;
        } else {
            List<ResolveInfo> selectedBrowsers = new ArrayList<>();
            // GET_RESOLVED_FILTER fills info.filter, which isFullBrowser reads.
            for (ResolveInfo info : this.activity.getPackageManager().queryIntentActivities(BROWSER_INTENT,
                    PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER)) {
                if (BrowserPackageHelper.isFullBrowser(info)) {
                    selectedBrowsers.add(info);
                }
            }
            // when only the parental control app is available, it is used
            boolean onlyParentalControls = !selectedBrowsers.isEmpty();
            // The flag starts true only for a non-empty list and is cleared by the first other
            // package: [parental-controls] gives true, [parental-controls, X] gives false, an
            // empty list gives false.
            for (ResolveInfo info : selectedBrowsers) {
                if (!info.activityInfo.packageName.equals("jp.softbank.mb.parentalcontrols")) {
                    onlyParentalControls = false;
                    break;
                }
            }
            ResolveInfo selected = null;
            if (onlyParentalControls) {
                selected = selectedBrowsers.get(0);
            } else {
                // prefer a verified Chrome, otherwise the first other browser
                for (ResolveInfo info : selectedBrowsers) {
                    String candidatePackage = info.activityInfo.packageName;
                    if (candidatePackage.equals("jp.softbank.mb.parentalcontrols")) {
                        continue;
                    }
                    // The first non-skipped package is kept as a fallback; a later preferred
                    // package passing verifier.verify against the fixed digest replaces it and
                    // ends the loop. For [X, preferred and verified] the result is the preferred
                    // one; for [X, preferred but unverified] it is X.
                    if (candidatePackage.equals("com.android.chrome")
                            && verifier.verify(candidatePackage, "f0fd6c5b410f25cb25c3b53346c8972fae30f8ee7411df910480ad6b2d60db83")) {
                        selected = info;
                        break;
                    }
                    if (selected == null) {
                        selected = info;
                    }
                }
            }
            this.selectedBrowser = selected;
            if (this.selectedBrowser != null) {
                packageName = this.selectedBrowser.activityInfo.packageName;
            } else {
                packageName = null;
            }
        }
        // An empty candidate list leaves selected null and lands here, before anything is written
        // to the helper.
        if (packageName == null) {
            throw new XflagTokenException(126, "no available browsers");
        }
        // store the selection as the helper's cached browser package
        try {
            // getBrowserPackage returns its field first when non-null, so this write makes later
            // lookups return the selected package.
            Field field = BrowserPackageHelper.class.getDeclaredField("a");
            field.setAccessible(true);
            field.set(instance, packageName);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    public final void removeUnverifiedSession(CustomTabsIntent customTabsIntent) {
        Intent intent = customTabsIntent.intent;
        String packageName = BrowserPackageHelper.getInstance().getBrowserPackage(this.activity);
        // The session extra is kept only when the cached package is the preferred one and passes
        // verifier.verify; any other package, or a failed check, launches the tab without it.
        if (!packageName.equals("com.android.chrome") ? true : !this.verifier.verify(packageName, "f0fd6c5b410f25cb25c3b53346c8972fae30f8ee7411df910480ad6b2d60db83")) {
            intent.removeExtra("android.support.customtabs.extra.SESSION");
        }
    }
}
