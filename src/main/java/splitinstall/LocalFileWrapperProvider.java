/*
 * Turns the file from its provider into a wrapper through v8.w_2.a on each get. When the provider
 * yields null, the call is skipped and null is returned.
 */
package splitinstall;

import java.io.File;

import javax.inject.Provider;

public final class LocalFileWrapperProvider implements Provider {
    private final Provider fileProvider;

    public final Object get() {
        Object file = this.fileProvider.get();
        Object wrapper = null;

        if (file != null) {
            wrapper = v8.w_2.a(((File) file));
        }

        return wrapper;
    }

    public LocalFileWrapperProvider(Provider fileProvider) {
        super();
        this.fileProvider = fileProvider;
    }
}
