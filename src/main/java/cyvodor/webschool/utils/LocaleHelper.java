/*
 * Builds a context whose configuration uses the stored language, English when none is stored, for
 * both text and layout direction. Activities pass their base context through onAttach so their
 * resources load in that language.
 */
package cyvodor.webschool.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language that PreferenceUtils stores to a context's resources.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        return setLocale(context, PreferenceUtils.getLanguage(context));
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
