package cyvodor.webschool.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The chosen language, kept apart from the session so that logging out keeps it.
 */
public class PreferenceUtils {

    private static final String LANGUAGE = "language";

    public static void setLanguage(Context context, String language) {
        // apply() writes in the background, but the new value is readable at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE, language).apply();
    }

    public static String getLanguage(Context context) {
        // Falls back to "en" when no language was ever chosen.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE, "en");
    }
}
