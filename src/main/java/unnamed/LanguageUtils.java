package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/** The app's language ("en" or "hi"), kept in the app's preferences; English until one is chosen. */
public final class LanguageUtils {
    private static final String PREFS = "app_language";
    private static final String KEY = "language";
    private static final String DEFAULT = "en";

    private LanguageUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY, DEFAULT);
    }

    public static String getLanguageCode(Context context) { return getLanguage(context); }

    /** Keeps the language and makes it the default locale (screens apply it when they are made). */
    public static void setLanguage(Context context, String language) {
        if (language == null || language.isEmpty()) return;
        prefs(context).edit().putString(KEY, language).apply();
        Locale.setDefault(new Locale(language));
    }
}
