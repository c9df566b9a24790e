/*
 * Declares an install call that takes module names and a SplitInstallSessionCallback.
 */
package splitinstall;

import java.util.List;

public interface SplitInstaller {
    void install(List moduleNames, SplitInstallSessionCallback callback);
}
