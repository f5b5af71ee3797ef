/*
 * Lazily builds one shared OkHttpClient with three interceptors: Accept-Language, User-Agent and
 * logging, in that order. The log level is read only when the client is built, so setLogLevel must
 * be called before the first getSharedHttpClient for it to take effect. setLocale changes the
 * shared Accept-Language interceptor and affects later requests even after the client exists.
 * setSharedClient swaps the cached client.
 */
package com.garnevo.skewer.net;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.garnevo.skewer.XflagEnvironment;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Provides a shared OkHttpClient instance.
 */
public class HttpClientProvider {

    /**
     * Null until the first getSharedHttpClient or setSharedClient call.
     */
    public static OkHttpClient sharedClient;
    public static HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
    /**
     * A single instance that every built client uses, which is why setLocale works without
     * rebuilding the client.
     */
    public static final AcceptLanguageInterceptor acceptLanguageInterceptor = new AcceptLanguageInterceptor();

    public static HttpLoggingInterceptor.Level getLogLevel() {
        return logLevel;
    }

    public static synchronized void setLogLevel(HttpLoggingInterceptor.Level logLevel) {
        HttpClientProvider.logLevel = logLevel;
    }

    @NonNull
    public static synchronized OkHttpClient getSharedHttpClient() {
        // The method is synchronized, so concurrent first calls build only one client.
        if (sharedClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Interceptors run in the order they are added, so the logging interceptor added last
            // sees the headers the first two add.
            builder.addInterceptor(acceptLanguageInterceptor);
            builder.addInterceptor(new UserAgentInterceptor());
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            HttpLoggingInterceptor.Level level = logLevel;
            if (level == null) {
                // Throwing here leaves sharedClient null, so the next call tries to build again.
                throw new NullPointerException("level == null. Use Level.NONE instead.");
            }
            loggingInterceptor.setLevel(level);
            builder.addInterceptor(loggingInterceptor);
            sharedClient = builder.build();
        }
        return sharedClient;
    }

    public static void init(Application application, XflagEnvironment environment) {
        // Nothing to initialize.
    }

    public static void setLocale(Locale locale) {
        acceptLanguageInterceptor.preferredLocale = locale;
    }

    @VisibleForTesting
    public static void setSharedClient(OkHttpClient sharedClient) {
        HttpClientProvider.sharedClient = sharedClient;
    }
}
