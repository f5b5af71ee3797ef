/*
 * Process-wide holder of the logged-in account. init creates the single provider once, keeping the
 * application context, client info, redirect scheme and an HTTP client derived from the shared
 * one. It then loads any account JSON stored under "account_token". Login starts LoginActivity for
 * a result and parks the wrapped callback; handleLoginActivityResult must be fed the matching
 * activity result to save the account and notify the callback. getInstance throws until init has
 * run.
 */
package com.garnevo.skewer.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.garnevo.skewer.XflagEnvironment;
import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.account.internal.LoginActivity;
import com.garnevo.skewer.net.HttpClientProvider;
import com.garnevo.skewer.token.XflagTokenException;

import java.util.Locale;

import jp.co.oblato.monsterstrike.R;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@Keep
public class XflagAccountProvider {

    @VisibleForTesting
    AccountPreferences accountPreferences;

    public enum LoginMode {
        DEFAULT,
        MIXI
    }

    public static class ClientInfo {
        public final String clientId;
        public final byte[] secretKey;

        public ClientInfo(String clientId, byte[] secretKey) {
            this.clientId = clientId;
            this.secretKey = secretKey;
        }
    }

    private static XflagAccountProvider provider;

    private final Context context;
    private final OkHttpClient okHttpClient;
    private final ClientInfo clientInfo;
    private final String redirectScheme;

    private Locale locale;
    private XflagAccount xflagAccount;

    private AuthenticatorCallback authenticatorCallback;
    /**
     * Request code of the pending login; -1 until one has started.
     */
    private int authenticatorRequestCode = -1;

    /**
     * Set by login and loginMixi; the code here reads it only through getLoginMode.
     */
    private LoginMode useMixi = LoginMode.DEFAULT;

    private static int reqCode;

    /**
     * Wraps caller callbacks so that success also caches the account on the provider; a null
     * delegate is allowed and simply skipped.
     */
    public class AccountProviderCallback implements AuthenticatorCallback {
        public final AuthenticatorCallback delegate;

        public AccountProviderCallback(AuthenticatorCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onCancel() {
            if (delegate != null) {
                delegate.onCancel();
            }
        }

        @Override
        public final void onFail(XflagTokenException e) {
            if (delegate != null) {
                delegate.onFail(e);
            }
        }

        @Override
        public final void onSuccess(XflagAccount xflagAccount) {
            XflagAccountProvider.this.xflagAccount = xflagAccount;
            if (delegate != null) {
                delegate.onSuccess(xflagAccount);
            }
        }

    }

    @VisibleForTesting
    public XflagAccountProvider(@NonNull Context context, @NonNull String redirectScheme,
                                @NonNull ClientInfo clientInfo, boolean enableLoggingInterceptor) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.clientInfo = clientInfo;
        /**
         * Saves tokens.
         */
        accountPreferences = new AccountPreferences(context);
        this.redirectScheme = redirectScheme;
        OkHttpClient sharedHttpClient = HttpClientProvider.getSharedHttpClient();
        // newBuilder shares the base client's configuration while leaving the shared client itself
        // without the logging interceptor.
        OkHttpClient.Builder builder = sharedHttpClient.newBuilder();
        if (enableLoggingInterceptor) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs full request and response bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        this.okHttpClient = builder.build();
    }

    @NonNull
    public static XflagAccountProvider getInstance() {
        // Fails fast when none of the init overloads has run, or after term.
        if (provider == null) {
            throw new IllegalStateException("XflagAccountProvider is not initialize");
        }
        return provider;
    }

    public static void init(@NonNull Application application, XflagEnvironment xflagEnvironment) {
        // The environment argument is not read; the client ID and secret key are both null and
        // logging is off.
        init(application, new ClientInfo(null , null), false);
    }

    public static void init(@NonNull Context context, @NonNull ClientInfo clientInfo,
                            boolean enableLoggingInterceptor) {
        // The redirect scheme comes from the xflag_account_scheme string resource.
        String redirectScheme = context.getString(R.string.xflag_account_scheme);
        init(context, redirectScheme, clientInfo, enableLoggingInterceptor);
    }

    public static void init(@NonNull Context context, @NonNull ClientInfo clientInfo) {
        String redirectScheme = context.getString(R.string.xflag_account_scheme);
        init(context, redirectScheme, clientInfo, false);
    }

    public static void init(@NonNull Context context, @NonNull String redirectScheme,
                            @NonNull ClientInfo clientInfo, boolean enableLoggingInterceptor) {
        // A second init keeps the existing provider and ignores the new arguments, but still
        // reloads the stored account.
        if (provider == null) {
            provider = new XflagAccountProvider(context, redirectScheme, clientInfo, enableLoggingInterceptor);
        }
        provider.fetchAccount();
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public OkHttpClient getHttpClient() {
        return okHttpClient;
    }

    @VisibleForTesting
    public static void setInstance(XflagAccountProvider provider) {
        XflagAccountProvider.provider = provider;
    }

    /**
     * Null until an account is loaded, saved or returned by a login; revokeAccount resets it.
     */
    public XflagAccount getLogindAccount() {
        return xflagAccount;
    }

    @Deprecated
    public boolean hasAccountApp() {
        return false;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        // Falls back to the device default read at call time, so it follows later changes to the
        // default.
        return locale == null ? Locale.getDefault() : locale;
    }

    public void login(Activity activity, int requestCode, AuthenticatorCallback callback) {
        useMixi = LoginMode.DEFAULT;
        startLoginFlow(activity, requestCode, new AccountProviderCallback(callback));
    }

    public void loginMixi(Activity activity, int requestCode, AuthenticatorCallback callback) {
        useMixi = LoginMode.MIXI;
        startLoginFlow(activity, requestCode, new AccountProviderCallback(callback));
    }

    public LoginMode getLoginMode() {
        return useMixi;
    }

    public void logout() {
        revokeAccount();
    }

    public void getAccount(Activity activity, int requestCode, AuthenticatorCallback callback) {
        AccountProviderCallback accountProviderCallback = new AccountProviderCallback(callback);
        // A stored account skips the login UI: it is parsed and passed to the wrapper, which also
        // caches it.
        if (accountPreferences.prefs.contains("account_token")) {
            SharedPreferences preferences = accountPreferences.prefs;
            accountProviderCallback.onSuccess(preferences.contains("account_token")
                    ? XflagAccount.fromJson(preferences.getString("account_token", null)) : null);
            return;
        }
        startLoginFlow(activity, requestCode, accountProviderCallback);
    }

    public boolean handleLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to the caller, signalled by returning false.
        if (authenticatorRequestCode != requestCode) {
            return false;
        }

        AuthenticatorCallback callback = this.authenticatorCallback;
        // Cleared before dispatch so the callback may start a new login without tripping the
        // concurrent-login guard.
        this.authenticatorCallback = null;
        if (resultCode == Activity.RESULT_OK) {
            // The authState extra carries the account JSON; it is persisted and cached before the
            // callback runs, and its absence fails with code 125.
            if (data.hasExtra("authState")) {
                xflagAccount = XflagAccount.fromJson(data.getStringExtra("authState"));
                saveAccount(xflagAccount);
                if (callback != null) {
                    callback.onSuccess(xflagAccount);
                }
            } else {
                if (callback != null) {
                    callback.onFail(new XflagTokenException(125, "response null"));
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            if (callback != null) {
                // Any other result code reads error_code, defaulting to 1, and error_message from
                // the intent.
                int errorCode = data.getIntExtra("error_code", 1);
                String errorMessage = data.getStringExtra("error_message");
                XflagTokenException error = new XflagTokenException(errorCode, errorMessage);
                callback.onFail(error);
            }
        }
        return true;
    }

    private void startLoginFlow(Activity activity, int requestCode, AuthenticatorCallback callback) {
        // Only one login may be pending; a second call fails at once with code 124 and leaves the
        // pending callback and request code intact.
        if (this.authenticatorCallback != null) {
            callback.onFail(new XflagTokenException(124,
                    "do not call login() concurrently"));
            return;
        }
        // Stored before launching so handleLoginActivityResult can match the request code and find
        // the callback.
        this.authenticatorCallback = callback;
        this.authenticatorRequestCode = requestCode;
        activity.startActivityForResult(
                LoginActivity.createLoginIntent(activity, clientInfo.clientId, redirectScheme), requestCode);
    }

    @VisibleForTesting
    public void fetchAccount() {
        // Leaves any already cached account untouched when nothing is stored.
        if (accountPreferences.prefs.contains("account_token")) {
            SharedPreferences preferences = accountPreferences.prefs;
            xflagAccount = preferences.contains("account_token")
                    ? XflagAccount.fromJson(preferences.getString("account_token", null)) : null;
        }
    }

    @VisibleForTesting
    public void saveAccount(XflagAccount xflagAccount) {
        String json = xflagAccount.toJson();
        SharedPreferences preferences = accountPreferences.prefs;
        SharedPreferences.Editor editor = preferences.edit();
        // The account is written asynchronously with apply, while any json_response entry is
        // removed synchronously with commit.
        editor.putString("account_token", json);
        editor.apply();
        if (preferences.getString("json_response", null) != null) {
            SharedPreferences.Editor responseEditor = preferences.edit();
            responseEditor.remove("json_response");
            responseEditor.commit();
        }

        // Cached even while the apply write may still be pending, so getLogindAccount sees the
        // account immediately.
        this.xflagAccount = xflagAccount;
    }

    public void revokeAccount() {
        // Clears the cached account first, then removes the stored JSON synchronously so
        // fetchAccount cannot restore it.
        xflagAccount = null;
        if (accountPreferences.prefs.contains("account_token")) {
            SharedPreferences.Editor editor = accountPreferences.prefs.edit();
            editor.remove("account_token");
            editor.commit();
        }
    }

    @VisibleForTesting
    public static void term() {
        // Drops the singleton; getInstance throws again until the next init.
        provider = null;
    }

    /**
     * Receives the login outcome: success with the account, failure with a coded
     * XflagTokenException, or a user cancel.
     */
    public interface AuthenticatorCallback {
        void onSuccess(@NonNull XflagAccount xflagAccount);

        void onFail(@NonNull XflagTokenException e);

        void onCancel();
    }
}
