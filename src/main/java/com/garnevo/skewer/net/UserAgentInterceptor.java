/*
 * Sets a User-Agent header on requests that lack one. The value is built once per interceptor
 * instance on the first request. It joins the http.agent system property, a fixed SDK component
 * and a fixed client id component with spaces, and every later request reuses that cached string.
 */
package com.garnevo.skewer.net;

import android.app.Application;

import androidx.annotation.NonNull;

import com.garnevo.skewer.XflagEnvironment;
import com.garnevo.skewer.util.TextUtilsCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    /**
     * If this is null, the first request fills it; a value assigned before that is used as the
     * User-Agent instead.
     */
    public String userAgent;

    public static void init(Application application, XflagEnvironment environment) {
        // Nothing to initialize.
    }

    @NonNull
    @Override
    public final Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        // A User-Agent already set by the caller is kept as it is.
        if (request.header("User-Agent") != null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        String userAgent;
        // The lock makes concurrent first requests build the value only once, and each reader sees
        // the finished string.
        synchronized (this) {
            if (this.userAgent == null) {
                List<String> components = new ArrayList<>();
                components.add(System.getProperty("http.agent"));
                components.add("PlatformSdk/3.3.0");
                components.add("clientId/none");
                this.userAgent = TextUtilsCompat.join(" ", components);
            }
            userAgent = this.userAgent;
        }
        builder.header("User-Agent", userAgent);
        return chain.proceed(builder.build());
    }
}
