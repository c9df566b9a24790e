package app.progress;

/**
 * A request whose progress a ProgressReporter reports: it carries the callback to tell.
 */
public class BibleUtils {

    private final Callback callback;

    public BibleUtils(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Told about the request.
     */
    public interface Callback {
    }

    /**
     * A callback that also wants the bytes done so far and the total.
     */
    public interface ProgressCallback extends Callback {
        void onProgress(long current, long max);
    }
}
