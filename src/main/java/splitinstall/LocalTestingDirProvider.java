/*
 * Resolves an optional directory from the app's manifest metadata. It reads the string under
 * local_testing_dir and, if one is present, returns that path under the external files directory;
 * otherwise it returns null.
 */
package splitinstall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import java.io.File;

import javax.inject.Provider;

public final class LocalTestingDirProvider implements Provider {
    private final Provider contextProvider;

    public final Object get() {
        Object testingDir = null;
        // The cast requires a ContextProvider; any other Provider fails here with
        // ClassCastException.
        Context context = ((ContextProvider) this.contextProvider).getContext();

        Bundle metaData;
        try {
            PackageManager pm = context.getPackageManager();
            String pkg = context.getPackageName();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 128);
            metaData = info.metaData;

            if (metaData == null) {
                return null;
            }
        } catch (NameNotFoundException exception) {
            return null;
        }

        String key = metaData.getString("local_testing_dir");

        if (key != null) {
            // A null type selects the root external files directory. If that directory is
            // unavailable, dir is null and key becomes a plain relative path.
            File dir = context.getExternalFilesDir((String) null);
            File file = new File(dir, key);
            testingDir = file;
        }

        return testingDir;
    }

    public LocalTestingDirProvider(Provider contextProvider) {
        super();
        this.contextProvider = contextProvider;
    }
}
