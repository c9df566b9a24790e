/*
 * Declares the calls that ProviderRouter forwards: listener registration, starting an install and
 * listing installed modules.
 */
package splitinstall;

import java.util.Set;

public interface SplitInstallManager {
    void registerListener(SplitInstallStateListener listener);
    com.google.android.play.core.tasks.Task<Integer> startInstall(SplitInstallRequest request);
    Set<String> getInstalledModules();
    void unregisterListener(SplitInstallStateListener listener);
}
