package support;

import android.app.Application;

/**
 * Base of YourApplication (MultiDexApplication role): the platform loads every dex file itself
 * from Android 5.0 on, so the lifecycle of Application is all it needs.
 */
public class BaseApplication extends Application {
}
