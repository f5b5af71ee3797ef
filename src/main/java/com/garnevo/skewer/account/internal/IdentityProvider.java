/*
 * Holds the OAuth client settings used by LoginActivity: authorization and token endpoints, client
 * id, redirect URI and a space-joined scope string. The Builder always starts with the "openid"
 * scope and with endpoints parsed from Environment, so callers only set the client id, the
 * redirect URI and any extra scopes. retrieveConfig hands a configuration built from these
 * endpoints straight to its callback, without any discovery request.
 */
package com.garnevo.skewer.account.internal;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.garnevo.skewer.net.Environment;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthorizationServiceConfiguration;

@Keep
public class IdentityProvider {
    private Uri authEndpoint;

    private Uri tokenEndpoint;

    private Uri registrationEndpoint;

    private Uri redirectUri;

    private String clientId;

    private String scope;

    @VisibleForTesting
    public IdentityProvider(Builder builder) {
        authEndpoint = builder.authEndpoint;
        tokenEndpoint = builder.tokenEndpoint;
        registrationEndpoint = builder.registrationEndpoint;
        clientId = builder.clientId;
        redirectUri = builder.redirectUri;
        // Scopes ["openid", "profile"] become "openid profile"; duplicates are kept, so adding
        // "openid" again gives "openid openid".
        scope = TextUtils.join(" ", builder.scopes);
    }

    @Nullable
    public Uri getAuthEndpoint() {
        return authEndpoint;
    }

    public String getClientId() {
        return clientId;
    }

    @NonNull
    public Uri getRedirectUri() {
        return redirectUri;
    }

    @NonNull
    public String getScope() {
        return scope;
    }

    @NonNull
    public Uri getTokenEndpoint() {
        return tokenEndpoint;
    }

    /**
     * Calls the callback synchronously on the caller's thread with a null exception, so the
     * callback has finished by the time this returns; the registration endpoint is null because
     * the Builder never assigns it.
     */
    public void retrieveConfig(AuthorizationServiceConfiguration.RetrieveConfigurationCallback retrieveConfigurationCallback) {
        retrieveConfigurationCallback.onFetchConfigurationCompleted(new AuthorizationServiceConfiguration(
                authEndpoint,
                tokenEndpoint,
                registrationEndpoint), null);
    }

    @Keep
    public static class Builder {
        private Uri authEndpoint;
        private Uri tokenEndpoint;
        private Uri registrationEndpoint;
        private Uri redirectUri;
        private String clientId;
        private List<String> scopes;

        /**
         * "openid" is added first, so it leads the scope string whatever is added later.
         */
        public Builder() {
            addScopes("openid");
            authEndpoint = Uri.parse(Environment.getAuthEndpoint());
            tokenEndpoint = Uri.parse(Environment.getTokenEndpoint());
        }

        /**
         * Creates the list on first use; synchronized so concurrent first calls on one builder
         * share a single list.
         */
        private synchronized List<String> getScopes() {
            if (scopes == null) {
                scopes = new ArrayList<>();
            }
            return scopes;
        }

        public Builder addScopes(String scope) {
            getScopes().add(scope);
            return this;
        }

        @NonNull
        public IdentityProvider build() {
            return new IdentityProvider(this);
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = Uri.parse(redirectUri);
            return this;
        }

        public Builder addScopes(List<String> scopes) {
            getScopes().addAll(scopes);
            return this;
        }
    }
}
