/*
 * Adds an Authorization header to outgoing OkHttp requests once a token generator has been set.
 * For each request it joins the method, "&", the encoded path and, if present, "?" plus the
 * encoded query. It hashes that text with SHA-256 to hex, hands the hash to the generator, and
 * sends the result as "Bearer <token>". Without a generator, or when token generation throws, the
 * request goes out unchanged.
 */
package com.garnevo.account.shared.net;

import androidx.annotation.Keep;

import com.garnevo.skewer.net.RequestHashGenerator;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.Liblog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

@Keep
public class AuthInterceptor implements Interceptor {
    private static final String TAG = AuthInterceptor.class.getSimpleName();
    private static AuthInterceptor instance;
    protected final RequestHashGenerator requestHashGenerator;
    private ApiTokenGenerator headerGenerator;

    public AuthInterceptor(RequestHashGenerator requestHashGenerator) {
        this.requestHashGenerator = requestHashGenerator;
    }

    /**
     * Creates the shared instance on the first call only; later calls return it and ignore the
     * passed generator.
     */
    public static synchronized AuthInterceptor getInstance(RequestHashGenerator generator) {
        if (instance == null) {
            instance = new AuthInterceptor(generator);
        }
        return instance;
    }

    public static synchronized AuthInterceptor getInstance() {
        return getInstance(new RequestHashGenerator());
    }

    public ApiTokenGenerator getHeaderGenerator() {
        return this.headerGenerator;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        try {
            // Read once per request, so a generator swapped in by setHeaderGenerator applies from
            // the next request on.
            ApiTokenGenerator headerGenerator = getHeaderGenerator();
            if (headerGenerator != null) {
                Request.Builder builder = request.newBuilder();
                HttpUrl url = chain.request().url();
                String method = chain.request().method();

                // Request content that is hashed into the token: method, "&", URL part and optional "?" + query
                StringBuilder content = new StringBuilder();
                // Example: a GET with path /v1/me and query a=1 gives the text GET&/v1/me?a=1.
                content.append(method);
                content.append("&");
                content.append(url.encodedPath());
                String query = url.encodedQuery();
                if (query != null) {
                    content.append("?");
                    content.append(query);
                }
                String authorization = "Bearer " + headerGenerator.generateToken(ByteString.of(content.toString().getBytes()).sha256().hex());
                builder.addHeader("Authorization", authorization);
                return chain.proceed(builder.build());
            } else {
                return chain.proceed(request);
            }
        } catch (XflagTokenException e) {
            Liblog.w(TAG, "fail:get xflag account", e);
        }
        // Reached only after an XflagTokenException was caught; the original request proceeds
        // without the header.
        return chain.proceed(request);
    }

    public void setHeaderGenerator(ApiTokenGenerator headerGenerator) {
        this.headerGenerator = headerGenerator;
    }
}
