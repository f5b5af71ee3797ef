package net.openid.appauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.openid.appauth.internal.Logger;
import net.openid.appauth.internal.UriUtil;

/**
 * Receives the redirect from the authorization service, and forwards it to the application's
 * supplied {@link PendingIntent}.
 */
@SuppressLint("Registered")
public class RedirectUriReceiverActivity extends Activity {

    public final SystemClock clock = SystemClock.INSTANCE;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);

        String stateRedirect = getIntent().getData().getQueryParameter("state");
        PendingIntentStore store = PendingIntentStore.getInstance();
        Logger.verbose("Retrieving original request for state %s", stateRedirect);
        // Both entries are removed at once, so a repeated redirect with the same state is treated
        // as unknown.
        AuthorizationRequest request = (AuthorizationRequest) store.requests.remove(stateRedirect);
        Logger.verbose("Retrieving pending intent for scheme %s", stateRedirect);
        PendingIntent pendingIntent = (PendingIntent) store.pendingIntents.remove(stateRedirect);
        if (request == null) {
            // can only proceed if we know the request which led to this redirect
            Logger.error("Response received for unknown request with state %s", stateRedirect);
            finish();
        } else {
            // forward the redirect to the handling activity as an intent
            Uri responseData = getIntent().getData();
            Intent dataIntent = null;
            // The presence of an error parameter decides the path, even when its value is empty.
            if (responseData.getQueryParameterNames().contains("error")) {
                // the authorization server returned an error, so send this as the result
                String errorParam = responseData.getQueryParameter("error");
                AuthorizationException ex = AuthorizationException.fromOAuthTemplate(
                        AuthorizationException.AuthorizationRequestErrors.byString(errorParam),
                        errorParam,
                        responseData.getQueryParameter("error_description"),
                        UriUtil.parseUriIfAvailable(responseData.getQueryParameter("error_uri")));
                dataIntent = new Intent();
                dataIntent.putExtra("net.openid.appauth.AuthorizationException", ex.toJsonString());
            } else {
                // build the authorization response
                AuthorizationResponse.Builder responseBuilder =
                        new AuthorizationResponse.Builder(request);
                responseBuilder.fromUri(responseData, clock);
                AuthorizationResponse res = responseBuilder.build();
                dataIntent = new Intent();
                dataIntent.putExtra("net.openid.appauth.AuthorizationResponse", res.jsonSerializeString());
            }

            // dispatch the authorization result
            Logger.debug("Forwarding redirect");
            try {
                // The result goes back through the stored pending intent. A cancelled intent is
                // only logged, and the activity still finishes.
                pendingIntent.send(this, 0, dataIntent);
            } catch (PendingIntent.CanceledException ex) {
                Logger.errorWithStack(ex, "Unable to send pending intent");
            }

            // This activity shows nothing and finishes on every path.
            finish();
        }
    }
}
