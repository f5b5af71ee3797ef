package net.openid.appauth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import net.openid.appauth.internal.Logger;
import net.openid.appauth.internal.UriUtil;
import android.text.TextUtils;

import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.account.internal.LoginActivity;

import org.json.JSONException;

/**
 * Receives the redirect from the authorization service, stores the authorization result in the
 * account preferences and returns to {@link LoginActivity}.
 */
public class XflagRedirectUriReceiverActivity extends Activity {

    public final SystemClock clock = SystemClock.INSTANCE;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);

        Uri responseUri = getIntent().getData();

        // If uri no data, finish
        if (responseUri == null || !responseUri.isHierarchical()) {
            // Query parameters can only be read from a hierarchical URI, so other URIs are dropped
            // here.
            finish();
            return;
        }

        String stateRedirect = responseUri.getQueryParameter("state");

        // restore the request stored by XflagAuthorizationService, then remove it
        AccountPreferences prefs = new AccountPreferences(this);
        // The key must match the one written in XflagAuthorizationService.startAuthorizationRequest. Without a state
        // parameter, the key becomes "json_request_null".
        String jsonRequest = prefs.prefs.getString("json_request_" + stateRedirect, null);
        AuthorizationRequest request;
        if (!TextUtils.isEmpty(jsonRequest)) {
            try {
                // A stored request that fails to parse is treated the same as a missing one.
                request = AuthorizationRequest.jsonDeserialize(jsonRequest);
            } catch (JSONException e) {
                request = null;
            }
        } else {
            request = null;
        }
        // The entry is removed even when it failed to parse, so replaying this redirect is
        // rejected. commit writes synchronously.
        if (prefs.prefs.getString("json_request_" + stateRedirect, null) != null) {
            SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.remove("json_request_" + stateRedirect);
            editor.commit();
        }

        if (request == null) {
            // can only proceed if we know the request which led to this redirect
            Logger.error("Response received for unknown request with state %s", stateRedirect);
            finish();
            return;
        }

        Intent dataIntent = null;
        if (responseUri.getQueryParameterNames().contains("error")) {
            // the authorization server returned an error
            String errorParam = responseUri.getQueryParameter("error");
            AuthorizationException ex = AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.AuthorizationRequestErrors.byString(errorParam),
                    errorParam,
                    responseUri.getQueryParameter("error_description"),
                    UriUtil.parseUriIfAvailable(responseUri.getQueryParameter("error_uri")));
            dataIntent = new Intent();
            dataIntent.putExtra("net.openid.appauth.AuthorizationException", ex.toJsonString());

            String redirectUrl = responseUri.getQueryParameter("url");
            if (redirectUrl != null && !redirectUrl.isEmpty()) {
                dataIntent.putExtra("url", redirectUrl);
            }

        } else {
            // build the authorization response
            AuthorizationResponse.Builder responseBuilder =
                    new AuthorizationResponse.Builder(request);
            responseBuilder.fromUri(responseUri, clock);
            // Only a successful response is stored, as json_response. On an error nothing is
            // written, so an earlier value stays.
            AuthorizationResponse res = responseBuilder.build();
            String jsonResponse = res.jsonSerializeString();
            // Set the json response
            prefs.prefs.edit().putString("json_response", jsonResponse).apply();
        }

        // auth_flag below is false only for access_denied. Success and every other error set it to
        // true.
        Logger.debug("Forwarding redirect");

        // set the auth flag
        if (responseUri.getQueryParameterNames().contains("error")
                && responseUri.getQueryParameter("error").equals("access_denied")) {
            // Set the auth flag from deny
            prefs.prefs.edit().putBoolean("auth_flag", false).apply();
        } else {
            // Set the auth flag from allow
            prefs.prefs.edit().putBoolean("auth_flag", true).apply();
        }

        // open login activity
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing LoginActivity on top
        // instead of creating another. NEW_TASK lets the start work from any task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (dataIntent != null) {
            intent.putExtras(dataIntent);
        }
        startActivity(intent);

        finish();
    }
}
