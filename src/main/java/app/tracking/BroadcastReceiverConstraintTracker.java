/*
 * Registers one receiver with the subclass's filter when tracking starts and unregisters it when
 * it stops, passing each non-null intent to onBroadcastReceive. ConstraintTracker calls these only
 * for the first and the last listener, under its lock, so the receiver is not registered twice at
 * once.
 */
package app.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.executor.TaskExecutor;

/**
 * A tracker fed by system broadcasts, with a receiver registered only while it is tracking.
 */
abstract class BroadcastReceiverConstraintTracker<T> extends ConstraintTracker<T> {

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                onBroadcastReceive(intent);
            }
        }
    };

    BroadcastReceiverConstraintTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    abstract IntentFilter getIntentFilter();

    abstract void onBroadcastReceive(Intent intent);

    @Override
    void startTracking() {
        mAppContext.registerReceiver(mReceiver, getIntentFilter());
    }

    @Override
    void stopTracking() {
        mAppContext.unregisterReceiver(mReceiver);
    }
}
