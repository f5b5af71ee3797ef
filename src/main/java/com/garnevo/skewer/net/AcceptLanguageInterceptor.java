/*
 * Adds an Accept-Language header to requests that lack one. The value is built from the preferred
 * locale, when one is set, followed by the JVM default locale. The locales are turned into
 * language tags and joined with commas. preferredLocale is set from outside this class, and each
 * request reads its current value.
 */
package com.garnevo.skewer.net;

import androidx.annotation.NonNull;

import com.garnevo.skewer.locale.LocaleCompat;
import com.garnevo.skewer.util.TextUtilsCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class AcceptLanguageInterceptor implements Interceptor {

    /**
     * Null means that only the default locale is sent.
     */
    public Locale preferredLocale;

    @NonNull
    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // OkHttp matches header names without regard to case, so a caller's Accept-Language in any
        // casing is left untouched.
        String acceptLangHeader = request.header("accept-language");
        if (acceptLangHeader != null) {
            // The original request has Accept-Language header, bypass it.
            return chain.proceed(request);
        }

        List<Locale> localeList = new ArrayList<>();
        if (preferredLocale != null) {
            localeList.add(preferredLocale);
        }
        Locale defaultLocale = Locale.getDefault();
        // Leaves the default out when it equals the preferred locale, so no tag appears twice; a
        // null preferred locale never equals the default. For example, a preferred ja-JP with a
        // default of en-US gives "ja-JP,en-US".
        if (!defaultLocale.equals(preferredLocale)) {
            localeList.add(defaultLocale);
        }

        List<String> tagList = new ArrayList<>();
        for(Locale locale : localeList) {
            tagList.add(LocaleCompat.toLanguageTag(locale));
        }
        Request.Builder requestBuilder = request.newBuilder();
        String acceptLanguage = TextUtilsCompat.join(",", tagList);
        // header() replaces any value already present under this name, so only one Accept-Language
        // header is sent.
        requestBuilder.header("accept-language", acceptLanguage);

        return chain.proceed(requestBuilder.build());
    }

    public AcceptLanguageInterceptor() {}
}
