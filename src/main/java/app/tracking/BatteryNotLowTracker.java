/*
 * Reports true while the battery is not low, reading the sticky battery-changed broadcast for the
 * first value and then following the battery-low and battery-okay broadcasts.
 */
package app.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.executor.TaskExecutor;

/**
 * True while the battery is not low: above 15% (the level at which Android sends
 * ACTION_BATTERY_LOW) or of unknown status.
 */
class BatteryNotLowTracker extends BroadcastReceiverConstraintTracker<Boolean> {

    static final float BATTERY_LOW_THRESHOLD = 0.15f;

    BatteryNotLowTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    Boolean getInitialState() {
        // ACTION_BATTERY_CHANGED is sticky, so a null receiver returns the last value at once.
        Intent intent = mAppContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // No sticky intent leaves the state null until a broadcast arrives.
        if (intent == null) {
            return null;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing or zero scale gives 0, which counts as low unless the status is unknown; level
        // 20 of scale 100 gives 0.2, above 0.15, so true.
        float percent = scale > 0 ? level / (float) scale : 0f;
        return status == BatteryManager.BATTERY_STATUS_UNKNOWN || percent > BATTERY_LOW_THRESHOLD;
    }

    @Override
    IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        return filter;
    }

    @Override
    void onBroadcastReceive(Intent intent) {
        // Any other action leaves the state unchanged.
        if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            setState(true);
        } else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            setState(false);
        }
    }
}
