/*
 * Declares start, status-change and completion callbacks that SplitInstaller.install receives.
 */
package splitinstall;

public interface SplitInstallSessionCallback {
    void onStarted();

    void onStatusChanged(int status);

    void onCompleted();
}
