/*
 * Holds one process-wide installer slot in a static AtomicReference. setInstaller replaces it, and
 * getInstaller returns the last value set, or null, across threads.
 */
package splitinstall;

import java.util.concurrent.atomic.AtomicReference;

public enum InstallerRegistry implements InstallerProvider {
    INSTANCE;
    final private static AtomicReference installer = new AtomicReference<>((SplitInstaller) null);

    public final void setInstaller(SplitInstaller installer) {
        InstallerRegistry.installer.set(installer);
    }

    public final SplitInstaller getInstaller() {
            return (SplitInstaller) InstallerRegistry.installer.get();
    }
}
