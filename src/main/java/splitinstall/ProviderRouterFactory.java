package splitinstall;

import q8.f1_2;
import q8.h1_2;
import q8.j1_2;

public final class ProviderRouterFactory implements j1_2 {

    private final j1_2 primaryProvider;
    private final j1_2 fallbackProvider;
    private final j1_2 selectorProvider;

    /**
     * Each call builds a new ProviderRouter, and the three providers pass through h1_2.a first.
     */
    public final Object zza() {
        f1_2 primary = h1_2.a(primaryProvider);
        f1_2 fallback = h1_2.a(fallbackProvider);
        f1_2 selector = h1_2.a(this.selectorProvider);
        Object instance = new ProviderRouter(primary, fallback, selector);
        return instance;
    }

    /**
     * The order is primary, fallback, selector, matching the ProviderRouter constructor.
     */
    public ProviderRouterFactory(j1_2 primaryProvider, j1_2 fallbackProvider, j1_2 selectorProvider) {
        super();
        this.primaryProvider = primaryProvider;
        this.fallbackProvider = fallbackProvider;
        this.selectorProvider = selectorProvider;
    }
}
