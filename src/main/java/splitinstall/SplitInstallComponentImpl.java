/*
 * Wires the split-install object graph from one ContextHolder. The constructor builds a chain of
 * providers, most cached by DoubleCheck.provider so each object is created once, and getManager
 * returns the cached router at the end of that chain. contextProvider and testingDirProvider are
 * shared by several nodes.
 */
package splitinstall;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

@SuppressWarnings("unused")
public final class SplitInstallComponentImpl implements SplitInstallComponent {

    private final Provider componentProvider;
    private final SplitInstallComponentImpl self = this;
    private final Provider contextProvider;
    private final Provider storeProvider;
    private final Provider fileProvider;
    private final Provider stateProvider;
    private final Provider clientProvider;
    private final Provider managerProvider;
    private final Provider testingDirProvider;
    private final Provider testingDirWrapper;
    private final Provider routerProvider;
    private final Provider routerFactory;

    public final SplitInstallManager getManager() {
        return (SplitInstallManager) this.componentProvider.get();
    }

    SplitInstallComponentImpl(ContextHolder module) {
        // The assignments run in dependency order: each provider receives only providers assigned
        // on earlier lines.
        this.contextProvider = new ContextProvider(module);
        this.storeProvider = DoubleCheck.provider(new w_2(this.contextProvider));
        this.clientProvider = DoubleCheck.provider(new ServiceClientProvider(module));
        this.fileProvider = DoubleCheck.provider(new r0_2(this.contextProvider));
        this.stateProvider = DoubleCheck.provider(new y_2(this.contextProvider));
        this.managerProvider = DoubleCheck.provider(new SplitInstallManagerProvider(this.storeProvider, this.clientProvider, this.fileProvider, this.stateProvider));
        this.testingDirProvider = DoubleCheck.provider(new LocalTestingDirProvider(this.contextProvider));
        // This wrapper is left uncached, so each get wraps the directory again, while the
        // directory itself stays cached.
        this.testingDirWrapper = new LocalFileWrapperProvider(this.testingDirProvider);
        this.routerProvider = DoubleCheck.provider(new v8.p_2(this.contextProvider, this.testingDirProvider, this.fileProvider, this.testingDirWrapper));
        // The testing directory also acts as the selector: a null directory routes calls to the
        // managerProvider manager, and any other value routes them to the v8.p_2 result.
        this.routerFactory = DoubleCheck.provider(new ProviderRouterFactory(this.managerProvider, this.routerProvider, this.testingDirProvider));
        this.componentProvider = DoubleCheck.provider(new ProviderRouterProvider(module, this.routerFactory));
    }
}
