/*
 * Supplies the router from routerProvider. A null result throws NullPointerException through
 * checkNotNull, and any other type fails the cast with ClassCastException.
 */
package splitinstall;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProviderRouterProvider implements Provider {
    private final ContextHolder holder;
    private final Provider routerProvider;

    public final Object get() {
        ProviderRouter router = (ProviderRouter) this.routerProvider.get();
        Preconditions.checkNotNull(router);
        return router;
    }

    public ProviderRouterProvider(ContextHolder holder, Provider routerProvider) {
        super();
        this.holder = holder;
        this.routerProvider = routerProvider;
    }
}
