package app.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.constraints.ConstraintListener;
import app.executor.TaskExecutor;

/**
 * Watches one device state. Tracking starts with the first listener and stops with the last;
 * a new listener is told the current value at once, and every change goes to all listeners on
 * the main thread.
 *
 * @param <T> the tracked value
 */
public abstract class ConstraintTracker<T> {

    protected final Context mAppContext;
    private final TaskExecutor mTaskExecutor;
    private final Object mLock = new Object();
    private final Set<ConstraintListener<T>> mListeners = new LinkedHashSet<>();
    private T mCurrentState;

    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        mAppContext = context.getApplicationContext();
        mTaskExecutor = taskExecutor;
    }

    public void addListener(ConstraintListener<T> listener) {
        synchronized (mLock) {
            if (mListeners.add(listener)) {
                if (mListeners.size() == 1) {
                    mCurrentState = getInitialState();
                    startTracking();
                }
                listener.onConstraintChanged(mCurrentState);
            }
        }
    }

    public void removeListener(ConstraintListener<T> listener) {
        synchronized (mLock) {
            if (mListeners.remove(listener) && mListeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    /**
     * Stores a new value and tells the listeners; an unchanged value is not reported.
     */
    void setState(T newState) {
        synchronized (mLock) {
            if (mCurrentState == newState || (mCurrentState != null && mCurrentState.equals(newState))) {
                return;
            }
            mCurrentState = newState;
            final List<ConstraintListener<T>> listeners = new ArrayList<>(mListeners);
            final T state = newState;
            mTaskExecutor.getMainThreadExecutor().execute(() -> {
                for (ConstraintListener<T> listener : listeners) {
                    listener.onConstraintChanged(state);
                }
            });
        }
    }

    abstract T getInitialState();

    abstract void startTracking();

    abstract void stopTracking();
}
