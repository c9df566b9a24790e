package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Puts the device language (Locale.getDefault(), which the screens also read to choose content)
 * into the configuration of the given context's resources, so strings and dates follow it.
 * Called from attachBaseContext of the application and of the hymnal/church screens.
 */
public class LocaleHelper {

    public static void onAttach(Context context) {
        Locale locale = Locale.getDefault();
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
