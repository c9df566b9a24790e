package app.progress;

/**
 * Settings of the request code: how many bytes must pass between two progress reports.
 */
public final class SdkConfig {

    private static final long PROGRESS_THRESHOLD = 65536;

    private SdkConfig() {
    }

    public static long getProgressThreshold() {
        return PROGRESS_THRESHOLD;
    }
}
