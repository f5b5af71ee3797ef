/*
 * Runs the Custom Tabs OAuth login and reports the outcome to the caller through setResult.
 * onCreate builds a ChromeTokenProvider from the XflagAccountProvider singleton, and onStart then
 * acts on two flags: the loginPhase field and the "auth_flag" preference. On a fresh start it
 * launches the authorization request in a browser tab and sets loginPhase. When the activity comes
 * back to the front, it cancels, reports an error from the current intent, or exchanges the stored
 * authorization code for an ID token over HTTP. Success and failure go through the shared
 * callback, while cancellation sets result 0 directly.
 */
package com.garnevo.skewer.account.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.garnevo.account.shared.ObfuscatedSigner;
import com.garnevo.account.shared.jwt.JwtBuilder;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.jwt.ExchangeTokenResponse;
import com.garnevo.skewer.locale.LocaleCompat;
import com.garnevo.skewer.token.XflagTokenException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.oblato.monsterstrike.R;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.BrowserSupport;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.XflagAuthorizationService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * The login activity.
 */
public class LoginActivity extends AppCompatActivity {
    public static final int resultBase = 0;
    /**
     * True between launching the authorization tab and finishing; onStart reads it to tell a
     * return to the front apart from a first start.
     */
    public boolean loginPhase;
    public String redirectScheme;
    public ChromeTokenProvider tokenProvider;
    public XflagAccountProvider accountProvider;
    /**
     * Shared by every success and failure path, including the HTTP callbacks below, which OkHttp
     * runs on a background thread rather than the main thread.
     */
    public final XflagTokenProvider.Callback callback = new XflagTokenProvider.Callback() {
        @Override
        public final void onFail(XflagTokenException xflagTokenException) {
            int i = LoginActivity.resultBase;
            Intent intent = new Intent();
            intent.putExtra("error_code", xflagTokenException.getCode());
            intent.putExtra("error_message", xflagTokenException.getMessage());
            // Result code -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can
            // tell a failure from a cancel; the error code and message travel as extras.
            LoginActivity.this.setResult(-2, intent);
            LoginActivity.this.finish();
        }

        @Override
        public final void onSuccess(XflagAccount xflagAccount) {
            int i = LoginActivity.resultBase;
            Intent intent = new Intent();
            intent.putExtra("authState", xflagAccount.toJson());
            // Returns the account serialized by toJson under "authState" with RESULT_OK.
            LoginActivity.this.setResult(-1, intent);
            LoginActivity.this.finish();
        }
    };

    /**
     * onCreate reads "redirectScheme" from this intent, and ChromeTokenProvider turns it into the
     * redirect URI "<scheme>:/oauth2redirect".
     */
    public static Intent createLoginIntent(@NonNull Context context, @NonNull String clientId, @NonNull String redirectScheme) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("redirectScheme", redirectScheme);
        return intent;
    }

    /**
     * Every exit path ends in finish, so resetting loginPhase here keeps the flag false once a
     * result has been set.
     */
    @Override
    public final void finish() {
        super.finish();
        this.loginPhase = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores loginPhase after the activity is recreated, so the return from the browser is
        // still recognized.
        if (savedInstanceState != null) {
            this.loginPhase = savedInstanceState.getBoolean("is_login_phase", false);
        }
        Intent intent = getIntent();
        if (intent != null) {
            this.redirectScheme = intent.getStringExtra("redirectScheme");
            intent.getStringExtra("clientId");
        }
        // Any failure while building the token provider fails the login at once: an
        // XflagTokenException is passed on as is, and an IllegalStateException from the provider
        // lookup becomes code 125.
        try {
            this.accountProvider = XflagAccountProvider.getInstance();
            ChromeTokenProvider.Builder builder = new ChromeTokenProvider.Builder(this);
            builder.clientInfo = this.accountProvider.getClientInfo();
            builder.redirectScheme = this.redirectScheme;
            builder.toolbarColor = this.getColor(R.color.colorChromeToolbar);
            builder.httpClient = this.accountProvider.getHttpClient();
            this.tokenProvider = new ChromeTokenProvider(builder);
        } catch (XflagTokenException e) {
            callback.onFail(e);
        } catch (IllegalStateException e4) {
            callback.onFail(new XflagTokenException(125));
        }
    }

    @Override
    public final void onDestroy() {
        // Null when onCreate failed before assignment; otherwise close releases the authorization
        // service.
        if (this.tokenProvider != null) {
            this.tokenProvider.close();
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so onStart, which reads getIntent, sees its "url" extra and any
        // AuthorizationException it carries instead of the launch intent.
        setIntent(intent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_login_phase", this.loginPhase);
    }

    @Override
    public final void onStart() {
        XflagTokenProvider.Callback loginCallback;
        super.onStart();
        final AccountPreferences accountPreferences = new AccountPreferences(this);

        // Cancel case: loginPhase is true but auth_flag is false; stored requests are cleared and
        // result 0 (RESULT_CANCELED) is returned.
        if (!this.loginPhase || accountPreferences.prefs.getBoolean("auth_flag", false)) {
        } else {
            accountPreferences.clearJsonRequests();
            this.setResult(0);
            this.finish();
            return;
        }
        // Past the cancel check, a true loginPhase implies a true auth_flag, so this branch runs
        // whenever auth_flag is true; the else branch runs only when both are false, which is a
        // fresh start.
        if (accountPreferences.prefs.getBoolean("auth_flag", false) || this.loginPhase) {
            // Removing the flag first keeps a later onStart from processing the same stored
            // response twice.
            if (accountPreferences.prefs.contains("auth_flag")) {
                SharedPreferences.Editor editor = accountPreferences.prefs.edit();
                editor.remove("auth_flag");
                editor.commit();
            }
            // A missing, empty or unparsable "json_response" leaves authResponse null and routes
            // to the error path below.
            String jsonResponse = accountPreferences.prefs.getString("json_response", null);
            AuthorizationResponse authResponse = null;
            if (!TextUtils.isEmpty(jsonResponse)) {
                try {
                    authResponse = AuthorizationResponse.jsonDeserialize(jsonResponse);
                } catch (JSONException e) {
                }
            }
            final Intent intent = this.getIntent();
            loginCallback = this.callback;

            if (authResponse == null) {
                AuthorizationException ex = AuthorizationException.fromIntent(intent);
                if (ex != null) {
                    ex.getLocalizedMessage();
                }

                String url = intent.getStringExtra("url");

                if (url != null && !url.isEmpty()) {
                    boolean useExternalBrowser = false;
                    // Only an AuthorizationException whose error equals "external_browser", together
                    // with a non-empty "url" extra, sends the user to a browser. That path fails
                    // with 106. Anything else fails with 125.
                    if (ex != null && ex.error != null) {
                        useExternalBrowser = ex.error.equals("external_browser");
                    }
                    if (useExternalBrowser) {
                        final ChromeTokenProvider authenticator = this.tokenProvider;
                        final BrowserSupport support = authenticator.browserSupport;
                        Intent browserMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // When support.selectedBrowser is set, the intent is pinned to that activity. Otherwise
                        // any ACTION_VIEW handler may open the URL.
                        if (support.selectedBrowser != null) {
                            browserMarketIntent.setClassName(support.selectedBrowser.activityInfo.packageName, support.selectedBrowser.activityInfo.name);
                        }
                        startActivity(browserMarketIntent);
                        loginCallback.onFail(new XflagTokenException(106, ex));
                        this.finish();
                        return;
                    }
                }

                // ex may be null here, for example when the intent carries no exception, and it is
                // passed on as the cause unchanged.
                callback.onFail(new XflagTokenException(125, ex));
                this.finish();
            } else {
                final ChromeTokenProvider authenticator = this.tokenProvider;
                HashMap<String, String> params = new HashMap<>();
                // The code verifier from the original authorization request is passed with the
                // client id and the signer to build the client assertion JWT.
                String token = authResponse.request.codeVerifier;
                ObfuscatedSigner obfuscatedSigner = authenticator.signer;
                IdentityProvider identityProvider = authenticator.identityProvider;
                String clientAssertion = JwtBuilder.createTokenRequestJwt(token, identityProvider.getClientId(), obfuscatedSigner);

                // These two entries authenticate the client with the JWT-bearer assertion type and
                // travel in the token request's additional parameters.
                params.put("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
                params.put("client_assertion", clientAssertion);
                // AppAuth fills the grant type, code, redirect URI and code verifier from the
                // authorization response; the assertion rides in additionalParameters.
                TokenRequest request = authResponse.createTokenExchangeRequest(params);

                // Only non-null optional fields become form fields. Entries from
                // request.additionalParameters are added last, so they replace a same-named field.
                HashMap<String, String> tokenRequestParams = new HashMap<>();
                tokenRequestParams.put("grant_type", request.grantType);
                tokenRequestParams.put("client_id", request.clientId);

                if (request.redirectUri != null) tokenRequestParams.put("redirect_uri", request.redirectUri.toString());
                if (request.authorizationCode != null) tokenRequestParams.put("code", request.authorizationCode.toString());
                if (request.refreshToken != null) tokenRequestParams.put("refresh_token", request.refreshToken.toString());
                if (request.codeVerifier != null) tokenRequestParams.put("code_verifier", request.codeVerifier.toString());
                if (request.scope != null) tokenRequestParams.put("scope", request.scope.toString());

                for (Map.Entry<String, String> entry : request.additionalParameters.entrySet()) {
                    tokenRequestParams.put(entry.getKey(), entry.getValue());
                }

                FormBody.Builder formBuilder = new FormBody.Builder();

                // Field order follows HashMap iteration and is therefore unspecified.
                for (String key : tokenRequestParams.keySet()) {
                    formBuilder.add(key, tokenRequestParams.get(key));
                }

                // Posts the form to the identity provider's token endpoint asynchronously; the
                // result arrives in one of the two callbacks below.
                Request.Builder requestBuilder = new Request.Builder().method("POST", formBuilder.build());
                requestBuilder.url(identityProvider.getTokenEndpoint().toString());
                authenticator.httpClient.newCall(requestBuilder.build())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure, cancellation or timeout reports code 2 with
                                // the IOException as its cause.
                                XflagTokenException resultException = new XflagTokenException(2, e);
                                callback.onFail(resultException);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // On a 2xx status the body is parsed as an exchange response and
                                // its idToken is turned into an account with the same signer; the
                                // finally block closes the response on every exit from this
                                // branch.
                                if (response.isSuccessful()) {
                                    try {
                                        String contentString = response.body().string();
                                        try {
                                            callback.onSuccess(XflagAccount.fromToken(ExchangeTokenResponse.fromJson(contentString).idToken, authenticator.signer));
                                            return;
                                        } catch (XflagTokenException resultException) {
                                            callback.onFail(resultException);
                                            return;
                                        }
                                    } catch (IOException e) {
                                        callback.onFail(new XflagTokenException(2, e));
                                        return;
                                    } finally {
                                        response.close();
                                    }
                                }

                                // For example, a 503 reports code 103 with the raw body text,
                                // while a 400 or 401 lets fromErrorResponse build the exception
                                // from the body.
                                int httpStatus = response.code();
                                if (httpStatus >= 500) {
                                    callback.onFail(new XflagTokenException(103, response.body().string()));
                                    return;
                                }

                                callback.onFail(XflagTokenException.fromErrorResponse(response.body()));
                            }
                        });
            }
        } else {
            // Fresh start: leftover json_request_ entries are removed before a new authorization
            // request is issued.
            accountPreferences.clearJsonRequests();
            final ChromeTokenProvider chromeTokenProvider = this.tokenProvider;
            AuthorizationServiceConfiguration.RetrieveConfigurationCallback configCallback = new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                @Override
                public final void onFetchConfigurationCompleted(AuthorizationServiceConfiguration config, AuthorizationException ex) {
                    if (ex != null) {
                        Log.e("ChromeTokenProvider", "google authorization error", ex);
                        callback.onFail(new XflagTokenException(125, ex));
                        return;
                    }
                    IdentityProvider identityProvider = chromeTokenProvider.identityProvider;
                    XflagAuthorizationService authService = chromeTokenProvider.authService;
                    Map<String, String> extra = new HashMap<>();

                    // Sends the provider's locale as a language tag in the "hl" parameter of the
                    // authorization request.
                    extra.put("hl", LocaleCompat.toLanguageTag(XflagAccountProvider.getInstance().getLocale()));

                    AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(config, identityProvider.getClientId(), "code", identityProvider.getRedirectUri());
                    // The login hint is set only in the provider's matching login mode; otherwise
                    // the request carries none.
                    if (XflagAccountProvider.getInstance().getLoginMode() == XflagAccountProvider.LoginMode.MIXI) {
                        builder.setLoginHint("mixi");
                    }
                    String scope = identityProvider.getScope();

                    // The scope string is split on runs of spaces, so "openid  profile" becomes
                    // ["openid", "profile"]; an empty scope clears the scope.
                    if (TextUtils.isEmpty(scope)) {
                        builder.setScope(null);
                    } else {
                        String[] split = scope.split(" +");
                        if (split == null) {
                            split = new String[0];
                        }
                        builder.setScopes(Arrays.asList(split));
                    }

                    builder.setAdditionalParameters(extra);
                    builder.build();
                    AuthorizationRequest authReq = builder.build();

                    Objects.toString(config.authorizationEndpoint);
                    authReq.toUri().toString();

                    CustomTabsIntent.Builder customTabsBuilder = authService.createCustomTabsIntentBuilder();
                    // OR-ing 0xff000000 forces full opacity, so 0x00336699 becomes 0xff336699 and
                    // a color value without alpha is still visible.
                    customTabsBuilder.setToolbarColor(chromeTokenProvider.toolbarColor | 0xff000000);

                    CustomTabsIntent intent = customTabsBuilder.build();

                    chromeTokenProvider.browserSupport.removeUnverifiedSession(intent);

                    authService.startAuthorizationRequest(authReq, intent);
                }
            };
            IdentityProvider identityProvider = chromeTokenProvider.identityProvider;
            // Runs configCallback synchronously, so the tab is launched before loginPhase is set;
            // loginPhase is still true before the next onStart.
            identityProvider.retrieveConfig(configCallback);
            this.loginPhase = true;
        }
    }
}
