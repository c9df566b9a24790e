package splitinstall;

import q8.i1_2;
import q8.j1_2;

public final class ProviderRouterProvider implements j1_2 {
    private final ContextHolder holder;
    private final j1_2 routerProvider;

    /**
     * The result is cast, so routerProvider must yield a ProviderRouter.
     */
    public final Object zza() {
        ProviderRouter router = (ProviderRouter) this.routerProvider.zza();
        i1_2.a(router);
        return router;
    }

    public ProviderRouterProvider(ContextHolder holder, j1_2 routerProvider) {
        super();
        this.holder = holder;
        this.routerProvider = routerProvider;
    }
}
