package splitinstall;

import q8.j1_2;

public final class SplitInstallManagerProvider implements j1_2 {

    private final j1_2 stateManagerProvider;
    private final j1_2 serviceClientProvider;
    private final j1_2 moduleRegistryProvider;
    private final j1_2 sessionStoreProvider;

    /**
     * Each call builds a new SplitInstallManagerImpl from the four providers.
     */
    public final Object zza() {
        Object taskExecutor = this.stateManagerProvider.zza();
        Object serviceClient = this.serviceClientProvider.zza();
        Object moduleRegistry = this.moduleRegistryProvider.zza();
        Object sharedSessionState = this.sessionStoreProvider.zza();
        Object manager = new SplitInstallManagerImpl((v_2) taskExecutor, (v0_2) serviceClient, (q0_2) moduleRegistry, (x_2) sharedSessionState);

        return manager;
    }

    /**
     * Arguments are positional and untyped, so a swapped order fails only at the casts in zza.
     */
    public SplitInstallManagerProvider(j1_2 provider, j1_2 provider1, j1_2 provider2, j1_2 provider3) {
        this.stateManagerProvider = provider;
        this.serviceClientProvider = provider1;
        this.moduleRegistryProvider = provider2;
        this.sessionStoreProvider = provider3;
    }
}
