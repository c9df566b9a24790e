package splitinstall;

import q8.i1_2;
import q8.j1_2;

public final class ServiceClientProvider implements j1_2 {

    private final ContextHolder holder;

    /**
     * Asks the holder for a client on every call; nothing is kept here.
     */
    public final Object zza() {
        Object serviceClient = holder.createServiceClient();
        i1_2.a(serviceClient);
        return serviceClient;
    }

    public ServiceClientProvider(ContextHolder holder) {
        super();
        this.holder = holder;
    }
}
