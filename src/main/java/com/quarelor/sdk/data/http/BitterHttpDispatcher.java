/*
 * Sends GET and POST requests to an API host taken from a system property, with 15-second
 * timeouts. It returns the response body stream only on 200 or 201. Cookies from successful
 * responses go into one static CookieManager shared by every call and are also saved to
 * preferences, and callers can ask to send them back. ParameterBuilder keeps two lists,
 * context-resolved HttpParameter entries and fixed key-value pairs. It turns them into an encoded
 * list for a POST body or a map for a GET query.
 */
package com.quarelor.sdk.data.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.BeaconServiceHelper;
import com.quarelor.sdk.repositories.ConfigRepository;
import com.quarelor.sdk.repositories.IAdvertisingIdRepository;
import com.quarelor.sdk.utils.BeaconPreferences;
import com.quarelor.sdk.utils.BitterUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.QuareLorInstallation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BitterHttpDispatcher {

    /**
     * Static, so cookies outlive single requests for the life of the process; storeCookies fills
     * it and get and post read it for the Cookie header.
     */
    private static CookieManager cookieManager = new CookieManager();

    /**
     * Keeps only the scheme and authority of the configured host and appends apiPath as
     * already-encoded segments. appendQueryParameter percent-encodes each key and value, and query
     * order follows the map's iteration order.
     */
    private static String buildUrl(@NonNull String apiPath, @Nullable Map<String, String> params) {
        Uri host = Uri.parse(System.getProperty("quarelor.api", "https://api.example"));
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(host.getScheme())
                .encodedAuthority(host.getEncodedAuthority())
                .appendEncodedPath(apiPath);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return uriBuilder.build().toString();
    }

    /**
     * Checks connectivity first, so an offline device fails with IOException before any network
     * work. Only 200 and 201 count as success; any other code disconnects and throws, so callers
     * never get an error body. The caller owns the returned stream and must close it.
     */
    private static InputStream executeRequest(@NonNull Context context, HttpURLConnection connection) throws IOException {
        if (!BitterUtil.isInternetConnected(context)) {
            LogManager.w("internet was not connected.");
            throw new IOException("can not request because device didn't connect to internet.");
        }

        // Query parameters are left out of the log because they carry the access token.
        LogManager.d("request url: " + connection.getURL().getHost() + connection.getURL().getPath());
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);
        connection.connect();
        // This sends the request if it has not been sent and can itself throw IOException, for
        // example on a timeout.
        int code = connection.getResponseCode();

        if (code == HttpURLConnection.HTTP_CREATED || code == HttpURLConnection.HTTP_OK) {
            storeCookies(context, connection);
            // Valid a response code.
            LogManager.d("http connection complete.");
            return connection.getInputStream();
        } else {
            LogManager.w("http connection was failure. ResponseCode:" + code);
            connection.disconnect();
            throw new IOException("can not request.");
        }
    }

    // Keeps the response's Set-Cookie values in memory and in the preferences.
    private static void storeCookies(@NonNull Context context, @NonNull HttpURLConnection connection) {
        final Map<String, List<String>> responseHeaders = connection.getHeaderFields();
        if (!responseHeaders.containsKey("Set-Cookie")) {
            return;
        }
        final List<String> cookies = responseHeaders.get("Set-Cookie");
        if (cookies.isEmpty()) {
            return;
        }

        for (String cookie : cookies) {
            // HttpCookie.parse can return several cookies for one header value, and only the first
            // is kept. A null URI adds the cookie without tying it to a host.
            cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
        }

        // Saves the raw header strings as a set, so identical values collapse into one.
        BeaconPreferences.newInstance(context).saveCookies(new HashSet<>(cookies));
    }

    @Nullable
    public static InputStream get(@NonNull Context context, @NonNull String apiPath, @Nullable BitterHttpParameter params, boolean withCookie) throws IOException {
        final URL url = new URL(buildUrl(apiPath, params));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        if (withCookie && !cookieManager.getCookieStore().getCookies().isEmpty()) {
            connection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
        }
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", BitterUtil.getUserAgent());

        LogManager.d("http connection start.");
        return executeRequest(context, connection);
    }

    @Nullable
    public static InputStream post(@NonNull Context context, @NonNull String apiPath, BitterHttpParameterList params, boolean withCookie) throws IOException {
        final URL url = new URL(buildUrl(apiPath, null));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (withCookie && !cookieManager.getCookieStore().getCookies().isEmpty()) {
            connection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
        }
        LogManager.d("send post parameter count: " + (params == null ? 0 : params.size()));

        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", BitterUtil.getUserAgent());
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // getOutputStream below opens the connection, so connectivity and timeouts must be handled
        // before it rather than left to executeRequest.
        if (!BitterUtil.isInternetConnected(context)) {
            LogManager.w("internet was not connected.");
            throw new IOException("can not request because device didn't connect to internet.");
        }
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(TextUtils.join("&", params));
        writer.flush();
        writer.close();
        os.close();
        // The connect() inside executeRequest does nothing here because writing the body already
        // connected.
        return executeRequest(context, connection);
    }

    /**
     * URL-encodes both sides as UTF-8, so ("_br", "a b") gives "_br=a+b". Every Java platform must
     * support UTF-8, so the catch branch is not reached.
     */
    private static String encodeParameter(String key, String value) {
        try {
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Nothing is resolved until buildList or buildMap, so each build reads the current config and
     * preferences. Adding an entry twice, as addDefaultParameters followed by addAccessToken does,
     * yields it twice.
     */
    public static class ParameterBuilder {

        private final List<HttpParameter> httpParameters = new ArrayList<>();
        private final List<KeyValue> keyValues = new ArrayList<>();
        private final Context context;

        public ParameterBuilder(Context context) {
            this.context = context;
        }

        @NonNull
        public BitterHttpParameterList buildList() {
            BitterHttpParameterList parameterList = new BitterHttpParameterList();
            for (HttpParameter p : httpParameters) {
                String value = p.resolve(context);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                parameterList.add(encodeParameter(p.key, value));
            }
            for (KeyValue kv : keyValues) {
                parameterList.add(encodeParameter(kv.key, kv.value));
            }
            return parameterList;
        }

        @NonNull
        public BitterHttpParameter buildMap() {
            BitterHttpParameter parameterMap = new BitterHttpParameter();
            for (HttpParameter p : httpParameters) {
                String value = p.resolve(context);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                parameterMap.put(p.key, value);
            }
            for (KeyValue kv : keyValues) {
                parameterMap.put(kv.key, kv.value);
            }
            return parameterMap;
        }
        public ParameterBuilder setBelong(@NonNull String belong) {
            // Null or empty belong adds nothing.
            if (TextUtils.isEmpty(belong)) {
                return this;
            }
            this.keyValues.add(new ParameterBuilder.KeyValue("_belong", belong));
            return this;
        }

        /**
         * Test mode resolves to "1" only when enabled; otherwise the builders drop it.
         */
        public ParameterBuilder addDefaultParameters() {
            // developer code
            this.httpParameters.add(HttpParameter.AccessToken);

            // response localize key desired.
            this.httpParameters.add(HttpParameter.Locale);

            this.httpParameters.add(HttpParameter.AdvertisingId);
            this.httpParameters.add(HttpParameter.TestMode);

            return this;
        }


        /**
         * Adds one _br entry per UUID in list order.
         */
        public ParameterBuilder addBeaconRegions(List<String> uuidList) {
            if (uuidList == null || uuidList.isEmpty()) {
                return this;
            }
            for (String region : uuidList) {
                this.keyValues.add(new ParameterBuilder.KeyValue("_br", region));
            }
            return this;
        }

        public ParameterBuilder setRegion(@Nullable String region) {
            if (TextUtils.isEmpty(region)) {
                return this;
            }
            this.keyValues.add(new ParameterBuilder.KeyValue("_region", region));
            return this;
        }

        public ParameterBuilder setBeaconType(int beaconType) {
            this.keyValues.add(new ParameterBuilder.KeyValue("_btype", String.valueOf(beaconType)));
            return this;
        }

        /**
         * The value is sent as "true" or "false".
         */
        public ParameterBuilder setTrackBeaconRegion(boolean isTrack) {
            this.keyValues.add(new ParameterBuilder.KeyValue("_tbr", String.valueOf(isTrack)));
            return this;
        }
        public ParameterBuilder addAccessToken() {
            this.httpParameters.add(HttpParameter.AccessToken);
            return this;
        }

        public ParameterBuilder addFirstBoot() {
            this.httpParameters.add(HttpParameter.FirstBoot);
            return this;
        }
        public ParameterBuilder addFirstInstall() {
            this.httpParameters.add(HttpParameter.FirstInstall);
            return this;
        }
        public ParameterBuilder setMajor(int major) {
            this.keyValues.add(new ParameterBuilder.KeyValue("_mj", String.valueOf(major)));
            return this;
        }
        public ParameterBuilder setMinor(int minor) {
            this.keyValues.add(new ParameterBuilder.KeyValue("_mn", String.valueOf(minor)));
            return this;
        }
        public ParameterBuilder setEvent(@MonitoringEventCode int event) {
            this.keyValues.add(new ParameterBuilder.KeyValue("_event", String.valueOf(event)));
            return this;
        }
        public ParameterBuilder addDeviceUuid() {
            this.httpParameters.add(HttpParameter.DeviceUuid);
            return this;
        }

        public ParameterBuilder setTarget(int target) {
            this.keyValues.add(new ParameterBuilder.KeyValue("_target", String.valueOf(target)));
            return this;
        }
        /**
         * An inner class, so each pair also holds a reference to its builder, which reads the
         * fields directly.
         */
        public class KeyValue {
            private String key;
            private String value;

            public KeyValue(String key, String value) {
                this.key = key;
                this.value = value;
            }
        }
    }

    /**
     * The private constructors leave creation to code inside this class, in practice
     * ParameterBuilder.
     */
    public static class BitterHttpParameterList extends ArrayList<String> {
        private BitterHttpParameterList() {
        }
    }

    public static class BitterHttpParameter extends HashMap<String, String> {
        private BitterHttpParameter() {
        }
    }

    /**
     * Each constant pairs a request key with a resolver; a null or empty result makes the builders
     * omit that parameter.
     */
    enum HttpParameter {
        AccessToken("_aac") {
            @Override
            public String resolve(Context context) {
                return ConfigRepository.newInstance(context).getDeveloperAppCode();
            }
        },
        AdvertisingId("_ifamd") {
            @Override
            public String resolve(Context context) {
                IAdvertisingIdRepository.AdvertisingIdParam param = BeaconServiceHelper.getAdvertisingId(context);
                if (param == null) {
                    return null;
                }
                return param.getAdvertisingId();
            }
        },
        Locale("_locale") {
            @Override
            public String resolve(Context context) {
                return BitterUtil.getCurrentLocale();
            }
        },
        TestMode("_unofficial") {
            @Override
            public String resolve(Context context) {
                return ConfigRepository.newInstance(context).isTestMode() ? "1" : null;
            }
        },
        /**
         * A stored time of zero or less counts as unset. Otherwise the millisecond value is
         * formatted by date2Str with a null pattern.
         */
        FirstBoot("_fact") {
            @Override
            public String resolve(Context context) {
                long firstBootTime = BeaconPreferences.newInstance(context).getFirstBootTime();
                if (firstBootTime <= 0) {
                    return null;
                }
                return BitterUtil.date2Str(new Date(firstBootTime), null);
            }
        },
        FirstInstall("_finst") {
            @Override
            public String resolve(Context context) {
                Date date = BitterUtil.getInstallTime(context);
                if (date == null) {
                    return null;
                }
                return BitterUtil.date2Str(date, null);
            }
        },
        DeviceUuid("_sudid") {
            @Override
            public String resolve(Context context) {
                return QuareLorInstallation.id(context);
            }
        };

        private final String key;

        HttpParameter(String key) {
            this.key = key;
        }

        public abstract String resolve(Context context);
    }

    /**
     * Source-only annotation with no constants, so setEvent accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MonitoringEventCode {

    }
}
