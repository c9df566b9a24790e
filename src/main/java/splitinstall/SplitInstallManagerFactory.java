/*
 * Gets the component for a Context from s0_2.a and returns that component's manager.
 */
package splitinstall;

import android.content.Context;

public final class SplitInstallManagerFactory {
    public static SplitInstallManager create(Context context) {
        return s0_2.a(context).getManager();
    }
}
