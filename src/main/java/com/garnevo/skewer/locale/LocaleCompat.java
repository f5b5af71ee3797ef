package com.garnevo.skewer.locale;

import androidx.annotation.NonNull;

import java.util.Locale;

public class LocaleCompat {

    /**
     * The BCP 47 tag, for example "ja-JP" for Locale.JAPAN.
     */
    @NonNull
    public static String toLanguageTag(@NonNull Locale locale) {
        return locale.toLanguageTag();
    }
}
