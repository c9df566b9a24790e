/*
 * Declares the single accessor through which an installer is obtained; InstallerRegistry
 * implements it.
 */
package splitinstall;

public interface InstallerProvider {
    SplitInstaller getInstaller();
}
