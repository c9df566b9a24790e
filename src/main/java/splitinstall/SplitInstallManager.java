package splitinstall;

import java.util.Set;

/**
 * This is the common contract for SplitInstallManagerImpl and the ProviderRouter that chooses
 * between managers.
 */
public interface SplitInstallManager {
    void registerListener(SplitInstallStateListener listener);
    w8.d_2<Integer> startInstall(SplitInstallRequest request);
    Set<String> getInstalledModules();
    void unregisterListener(SplitInstallStateListener listener);
}
