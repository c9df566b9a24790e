package splitinstall;

import q8.h1_2;
import q8.j1_2;

/**
 * Wires the providers that produce the manager; each field is built after the ones it takes.
 */
@SuppressWarnings("unused")
public final class SplitInstallComponentImpl implements SplitInstallComponent {

    private final j1_2 componentProvider;
    private final SplitInstallComponentImpl self = this;
    private final j1_2 contextProvider;
    private final j1_2 storeProvider;
    private final j1_2 fileProvider;
    private final j1_2 stateProvider;
    private final j1_2 clientProvider;
    private final j1_2 managerProvider;
    private final j1_2 testingDirProvider;
    private final j1_2 testingDirWrapper;
    private final j1_2 routerProvider;
    private final j1_2 routerFactory;

    public final SplitInstallManager getManager() {
        return (SplitInstallManager) this.componentProvider.zza();
    }

    /**
     * Order matters: each provider takes the ones built before it, and componentProvider, built
     * last, is what getManager reads.
     */
    SplitInstallComponentImpl(ContextHolder module) {
        this.contextProvider = new ContextProvider(module);
        this.storeProvider = h1_2.b(new w_2(this.contextProvider));
        this.clientProvider = h1_2.b(new ServiceClientProvider(module));
        this.fileProvider = h1_2.b(new r0_2(this.contextProvider));
        this.stateProvider = h1_2.b(new y_2(this.contextProvider));
        this.managerProvider = h1_2.b(new SplitInstallManagerProvider(this.storeProvider, this.clientProvider, this.fileProvider, this.stateProvider));
        this.testingDirProvider = h1_2.b(new LocalTestingDirProvider(this.contextProvider));
        this.testingDirWrapper = new LocalFileWrapperProvider(this.testingDirProvider);
        this.routerProvider = h1_2.b(new v8.p_2(this.contextProvider, this.testingDirProvider, this.fileProvider, this.testingDirWrapper));
        // The factory takes the manager provider as primary, the router provider as fallback and
        // the testing-directory provider as selector. The choice therefore follows whether a local
        // testing directory is configured.
        this.routerFactory = h1_2.b(new ProviderRouterFactory(this.managerProvider, this.routerProvider, this.testingDirProvider));
        this.componentProvider = h1_2.b(new ProviderRouterProvider(module, this.routerFactory));
    }
}
