/*
 * Forwards each SplitInstallManager call to one of two lazily created managers. It picks primary
 * when the selector yields null and fallback otherwise.
 */
package splitinstall;

import java.util.Set;

import dagger.Lazy;

final class ProviderRouter implements SplitInstallManager {
    private final Lazy primary;
    private final Lazy fallback;
    private final Lazy fallbackSelector;

    private final SplitInstallManager selectDelegate() {
        // The selector is read on every call. With the DoubleCheck.lazy wrappers from
        // ProviderRouterFactory, it returns its first result each time, so the choice stays fixed.
        // In SplitInstallComponentImpl the selector is the testing directory.
        return fallbackSelector.get() == null ? (SplitInstallManager) primary.get() : (SplitInstallManager) fallback.get();
    }

    public final void registerListener(SplitInstallStateListener listener) {
        this.selectDelegate().registerListener(listener);
    }

    public final com.google.android.play.core.tasks.Task<Integer> startInstall(SplitInstallRequest request) {
        return this.selectDelegate().startInstall(request);
    }

    public final void unregisterListener(SplitInstallStateListener listener) {
        this.selectDelegate().unregisterListener(listener);
    }

    public final Set<String> getInstalledModules() {
        return this.selectDelegate().getInstalledModules();
    }

    ProviderRouter(Lazy primary, Lazy fallback, Lazy fallbackSelector) {
        super();
        this.primary = primary;
        this.fallback = fallback;
        this.fallbackSelector = fallbackSelector;
    }
}
