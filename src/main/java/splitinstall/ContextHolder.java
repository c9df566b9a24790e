/*
 * Wraps the Context that the component reads. getContext exposes it, and createServiceClient
 * passes it to v0_2.i on each call.
 */
package splitinstall;

import android.content.Context;

final public class ContextHolder {

    private final Context context;

    final v0_2 createServiceClient() {
        return v0_2.i(this.context);
    }

    ContextHolder(Context context) {
        super();
        this.context = context;
    }

    final Context getContext() {
        return this.context;
    }
}
