/*
 * Declares the component's one entry point, which returns the manager; SplitInstallComponentImpl
 * implements it.
 */
package splitinstall;

public interface SplitInstallComponent {
    SplitInstallManager getManager();
}
