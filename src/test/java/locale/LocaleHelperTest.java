/*
 * Checks that LocaleHelper.onAttach copies the JVM default locale into the context's resource
 * configuration. It runs twice with different defaults and restores the default afterwards.
 */
package locale;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void resourcesTakeTheDeviceLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(new Locale("pt", "BR"));
        LocaleHelper.onAttach(context);
        assertEquals(new Locale("pt", "BR"), context.getResources().getConfiguration().getLocales().get(0));

        Locale.setDefault(new Locale("es"));
        LocaleHelper.onAttach(context);
        // Only the language is compared for Spanish, since the default set here has no country.
        assertEquals("es", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
