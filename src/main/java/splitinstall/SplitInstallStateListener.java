/*
 * Fixes the Play Core StateUpdatedListener type argument to d_2 for listener registration.
 */
package splitinstall;

public interface SplitInstallStateListener extends com.google.android.play.core.listener.StateUpdatedListener<d_2> {
}
