package splitinstall;

/**
 * Listener typed on d_2, which SplitInstallSessionStateImpl extends.
 */
public interface SplitInstallStateListener extends r8.a_2<d_2> {
}
