/*
 * Builds a ProviderRouter from three providers, wrapping each in DoubleCheck.lazy so that nothing
 * is created until the router first needs it.
 */
package splitinstall;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class ProviderRouterFactory implements Provider {

    private final Provider primaryProvider;
    private final Provider fallbackProvider;
    private final Provider selectorProvider;

    /**
     * Each call builds a new ProviderRouter, and the three providers pass through DoubleCheck.lazy first.
     */
    public final Object get() {
        // New Lazy wrappers on each get mean each router caches separately, although providers
        // cached by SplitInstallComponentImpl still return the same instances.
        Lazy primary = DoubleCheck.lazy(primaryProvider);
        Lazy fallback = DoubleCheck.lazy(fallbackProvider);
        Lazy selector = DoubleCheck.lazy(this.selectorProvider);
        Object instance = new ProviderRouter(primary, fallback, selector);
        return instance;
    }

    public ProviderRouterFactory(Provider primaryProvider, Provider fallbackProvider, Provider selectorProvider) {
        super();
        this.primaryProvider = primaryProvider;
        this.fallbackProvider = fallbackProvider;
        this.selectorProvider = selectorProvider;
    }
}
