/*
 * Has no members, and the private constructor blocks instantiation.
 */
package splitinstall;

public final class SplitInstallConstants {
    private SplitInstallConstants() {
    }
}
