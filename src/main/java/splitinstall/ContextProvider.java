package splitinstall;

import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ContextHolder#ContextHolder(Context)
 * @see ContextHolder#getContext()
 */
final public class ContextProvider implements Provider {

    private final ContextHolder holder;

    /**
     * getContext and get return the same holder context; LocalTestingDirProvider casts to this
     * class to call getContext.
     */
    public final Context getContext() {
        Context context = this.holder.getContext();
        Preconditions.checkNotNull(context);
        return context;
    }

    public final Object get() {
        Context context = this.holder.getContext();
        Preconditions.checkNotNull(context);
        return context;
    }

    public ContextProvider(ContextHolder holder) {
        super();
        this.holder = holder;
    }
}
