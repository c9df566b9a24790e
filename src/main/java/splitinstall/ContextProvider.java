package splitinstall;

import android.content.Context;

import q8.i1_2;
import q8.j1_2;

/**
 * @see ContextHolder#ContextHolder(Context)
 * @see ContextHolder#getContext()
 */
final public class ContextProvider implements j1_2 {

    private final ContextHolder holder;

    /**
     * getContext and zza return the same holder context; LocalTestingDirProvider casts to this
     * class to call getContext.
     */
    public final Context getContext() {
        Context context = this.holder.getContext();
        i1_2.a(context);
        return context;
    }

    public final Object zza() {
        Context context = this.holder.getContext();
        i1_2.a(context);
        return context;
    }

    public ContextProvider(ContextHolder holder) {
        super();
        this.holder = holder;
    }
}
