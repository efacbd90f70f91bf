/*
 * Gives the app's primary locale from the application instance's configuration and formats strings
 * and language tags with it.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public final class LangUtils {

    /**
     * When set to a non-empty value, it is returned as is in place of the locale-derived tag.
     */
    public static String language = "";

    private LangUtils() {
    }

    public static String format(String template, Object... args) {
        return String.format(LangUtils.getLocale(), template, args);
    }

    private static String getLanguageAndCountry(Locale locale, String delimiter) {
        return String.format("%s%s%s", locale.getLanguage(), delimiter, locale.getCountry());
    }

    public static String getLanguageAndCountry() {
        // With an empty override and a locale of English in the United States this gives "en-US".
        return language.isEmpty() ? getLanguageAndCountry(getLocale()) : language;
    }

    private static String getLanguageAndCountry(Locale locale) {
        return getLanguageAndCountry(locale, "-");
    }

    public static Locale getLocale() {
        // Null when the application instance or any step of its configuration is null; otherwise
        // the first entry of the locale list.
        return Optional.ofNullable(MyClinicalDiary.INSTANCE)
                .map(Context::getResources)
                .map(Resources::getConfiguration)
                .map(Configuration::getLocales)
                .map(locales -> locales.get(0))
                .orElse(null);
    }
}
