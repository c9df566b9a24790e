package app.executor;

import java.util.concurrent.Executor;

/**
 * Where the constraint trackers deliver their changes.
 */
public interface TaskExecutor {

    /**
     * @return the executor that runs tasks on the main thread
     */
    Executor getMainThreadExecutor();
}
