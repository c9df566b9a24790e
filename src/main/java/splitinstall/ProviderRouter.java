package splitinstall;

import java.util.Set;

import q8.f1_2;

final class ProviderRouter implements SplitInstallManager {
    private final f1_2 primary;
    private final f1_2 fallback;
    private final f1_2 fallbackSelector;

    /**
     * A null selector value picks primary; any other value picks fallback.
     */
    private final SplitInstallManager selectDelegate() {
        return fallbackSelector.zza() == null ? (SplitInstallManager) primary.zza() : (SplitInstallManager) fallback.zza();
    }

    /**
     * The delegate is chosen again on every call, so each method follows the selector's value at
     * that moment.
     */
    public final void registerListener(SplitInstallStateListener listener) {
        this.selectDelegate().registerListener(listener);
    }

    public final w8.d_2<Integer> startInstall(SplitInstallRequest request) {
        return this.selectDelegate().startInstall(request);
    }

    public final void unregisterListener(SplitInstallStateListener listener) {
        this.selectDelegate().unregisterListener(listener);
    }

    public final Set<String> getInstalledModules() {
        return this.selectDelegate().getInstalledModules();
    }

    ProviderRouter(f1_2 primary, f1_2 fallback, f1_2 fallbackSelector) {
        super();
        this.primary = primary;
        this.fallback = fallback;
        this.fallbackSelector = fallbackSelector;
    }
}
