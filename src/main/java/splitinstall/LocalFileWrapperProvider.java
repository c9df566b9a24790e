package splitinstall;

import java.io.File;

import q8.j1_2;

public final class LocalFileWrapperProvider implements j1_2 {
    private final j1_2 fileProvider;

    public final Object zza() {
        Object file = this.fileProvider.zza();
        Object wrapper = null;

        // When there is no directory, null is returned instead of a wrapper.
        if (file != null) {
            wrapper = v8.w_2.a(((File) file));
        }

        return wrapper;
    }

    public LocalFileWrapperProvider(j1_2 fileProvider) {
        super();
        this.fileProvider = fileProvider;
    }
}
