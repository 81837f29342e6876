/*
 * Wraps a context in a copy of its configuration whose locale is the stored language, or the
 * device's language when the stored value is empty. setLocale commits the new choice to the
 * default preferences first, so later onAttach calls pick it up. Both paths also change the JVM
 * default locale.
 */
package com.zennofen.bettingtips.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language stored under the "language" preference (see Utils.getPersistedLocale) to a
 * context, or the device's language when none is stored.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        String language = Utils.getPersistedLocale(context);
        // An empty stored value means no language was chosen yet.
        if (language.equals("")) {
            language = Utils.getLocaleLanguage().getLanguage();
        }
        return updateResources(context, language);
    }

    public static Context setLocale(Context context, String language) {
        // commit() writes synchronously, so an onAttach made right after this call already reads
        // the new language.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Constants.PrefNames.LANGUAGE_PREF_NAME, language).commit();
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Returns a new context and leaves the given one unchanged, so callers must use the
        // result, as attachBaseContext does.
        return context.createConfigurationContext(configuration);
    }
}
