/*
 * Creates a new SplitInstallManagerImpl on each get from the current values of four providers,
 * casting each value to the matching constructor parameter type in order.
 */
package splitinstall;

import javax.inject.Provider;

public final class SplitInstallManagerProvider implements Provider {

    private final Provider stateManagerProvider;
    private final Provider serviceClientProvider;
    private final Provider moduleRegistryProvider;
    private final Provider sessionStoreProvider;

    public final Object get() {
        // All four providers are asked on every call. SplitInstallComponentImpl caches them and
        // this provider as well, so in that setup repeated gets share the same collaborators.
        Object taskExecutor = this.stateManagerProvider.get();
        Object serviceClient = this.serviceClientProvider.get();
        Object moduleRegistry = this.moduleRegistryProvider.get();
        Object sharedSessionState = this.sessionStoreProvider.get();
        Object manager = new SplitInstallManagerImpl((v_2) taskExecutor, (v0_2) serviceClient, (q0_2) moduleRegistry, (x_2) sharedSessionState);

        return manager;
    }

    /**
     * Arguments are positional and untyped, so a swapped order fails only at the casts in get.
     */
    public SplitInstallManagerProvider(Provider provider, Provider provider1, Provider provider2, Provider provider3) {
        this.stateManagerProvider = provider;
        this.serviceClientProvider = provider1;
        this.moduleRegistryProvider = provider2;
        this.sessionStoreProvider = provider3;
    }
}
