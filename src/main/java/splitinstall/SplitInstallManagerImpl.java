/*
 * Handles install requests over four collaborators. startInstall either posts a w0_2 task to the
 * main thread and returns a task already resolved with 0, or records the module names in
 * sessionStore and passes them with language tags to stateManager. Listener calls go to
 * serviceClient under this object's lock, and installed modules come from moduleRegistry.c().
 */
package splitinstall;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.SplitInstallException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class SplitInstallManagerImpl implements SplitInstallManager {

    private final v_2 stateManager;
    private final v0_2 serviceClient;
    private final q0_2 moduleRegistry;
    private final x_2 sessionStore;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    SplitInstallManagerImpl(v_2 taskExecutor, v0_2 serviceClient, q0_2 moduleRegistry, x_2 sharedSessionState) {
        this.stateManager = taskExecutor;
        this.serviceClient = serviceClient;
        this.moduleRegistry = moduleRegistry;
        this.sessionStore = sharedSessionState;
    }

    public final synchronized void registerListener(SplitInstallStateListener listener) {
        serviceClient.e(listener);
    }


    public final com.google.android.play.core.tasks.Task<Integer> startInstall(SplitInstallRequest request) {

        // Below API 21, any language request returns a failed task at once.
        if (!request.getLanguages().isEmpty() && Build.VERSION.SDK_INT < 21) {
            return com.google.android.play.core.tasks.Tasks.forException(new SplitInstallException(-5));
        } else {
            List languages = request.getLanguages();
            // A null set from moduleRegistry.d() skips the language check entirely.
            Set splitLanguages = this.moduleRegistry.d();
            if (splitLanguages != null) {
                Set requestedLanguages = new HashSet();

                Locale locale;
                // The loop's update clause adds each locale's language code after the body fetches
                // that locale, so requestedLanguages keeps one entry per distinct language; for
                // example, en-US and en-GB give {en}.
                for (Iterator iterator = languages.iterator(); iterator.hasNext(); requestedLanguages.add(locale.getLanguage())) {
                    locale = (Locale) iterator.next();
                }

                if (!splitLanguages.containsAll(requestedLanguages)) {
                    sessionStore.c(request.getModuleNames());
                    return stateManager.c(request.getModuleNames(), toLanguageTags(request.getLanguages()));
                }
            }


            List moduleNames = request.getModuleNames();
            // The main-thread path needs every requested module in moduleRegistry.c() and, on API
            // 21 and up, none of them in sessionStore.a(). Every other case falls through to the
            // stateManager path.
            if (this.moduleRegistry.c().containsAll(moduleNames)) {
                if (Build.VERSION.SDK_INT < 21 || Collections.disjoint(request.getModuleNames(), this.sessionStore.a())) {
                    Handler handler = this.mainHandler;
                    handler.post(new w0_2(this, request));
                    return com.google.android.play.core.tasks.Tasks.forResult(0);
                }
            }

            this.sessionStore.c(request.getModuleNames());
            return this.stateManager.c(request.getModuleNames(), toLanguageTags(request.getLanguages()));
        }
    }

    public final synchronized void unregisterListener(SplitInstallStateListener listener) {
        serviceClient.c(listener);
    }

    public final Set<String> getInstalledModules() {
        return this.moduleRegistry.c();
    }

    /**
     * Below API 21 no tags are added, so the result is an empty list.
     */
    private static List toLanguageTags(List locales) {
        List tagList = new ArrayList(locales.size());
        Iterator iterator = locales.iterator();

        while (iterator.hasNext()) {
            Locale locale = (Locale) iterator.next();
            if (Build.VERSION.SDK_INT >= 21) {
                tagList.add(locale.toLanguageTag());
            }
        }

        return tagList;
    }

    /**
     * These static accessors let code outside an instance reach the serviceClient field and the
     * tag conversion.
     */
    static v0_2 getServiceClient(SplitInstallManagerImpl manager) {
        return manager.serviceClient;
    }

    static List languageTagsOf(List locales) {
        return toLanguageTags(locales);
    }
}
