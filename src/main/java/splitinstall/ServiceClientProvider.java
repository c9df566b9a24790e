/*
 * Calls createServiceClient on the holder at each get and rejects a null result;
 * SplitInstallComponentImpl caches this provider, so in that setup the call runs once.
 */
package splitinstall;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ServiceClientProvider implements Provider {

    private final ContextHolder holder;

    public final Object get() {
        Object serviceClient = holder.createServiceClient();
        Preconditions.checkNotNull(serviceClient);
        return serviceClient;
    }

    public ServiceClientProvider(ContextHolder holder) {
        super();
        this.holder = holder;
    }
}
