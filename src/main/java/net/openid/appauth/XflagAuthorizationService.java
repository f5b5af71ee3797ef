/*
 * Starts an authorization request in a Custom Tab: the serialized request is saved in the account
 * preferences under a key built from its state, then the intent is pointed at the authorization
 * URI and a browser package and launched from the login activity.
 */
package net.openid.appauth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.account.internal.LoginActivity;

import net.openid.appauth.internal.Logger;

public class XflagAuthorizationService extends AuthorizationService {
    public XflagAuthorizationService(LoginActivity context) {
        super(context);
    }

    /**
     * Stores the request in the account preferences and opens the authorization URI in the browser.
     */
    public final void startAuthorizationRequest(AuthorizationRequest request, CustomTabsIntent customTabsIntent) {
        Uri authUri = request.toUri();
        // the request is read back by XflagRedirectUriReceiverActivity using its state
        AccountPreferences prefs = new AccountPreferences(this.mContext);
        String jsonRequest = request.jsonSerialize().toString();
        String state = request.state;
        SharedPreferences.Editor editor = prefs.prefs.edit();
        // A null state gives the key json_request_null; requests sharing a state overwrite each
        // other.
        editor.putString("json_request_" + state, jsonRequest);
        editor.apply();
        Intent intent = customTabsIntent.intent;
        intent.setData(authUri);
        // A package already set on the intent is kept; only an empty one falls back to the
        // helper's cached or freshly looked-up browser.
        if (TextUtils.isEmpty(intent.getPackage())) {
            intent.setPackage(BrowserPackageHelper.getInstance().getBrowserPackage(this.mContext));
        }
        Logger.debug("Using %s as browser for auth", intent.getPackage());
        // 0 is CustomTabsIntent.NO_TITLE, so the page title is not shown in the toolbar.
        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0);
        Logger.debug("Initiating authorization request to %s", request.configuration.authorizationEndpoint);
        this.mContext.startActivity(intent);
    }

}
