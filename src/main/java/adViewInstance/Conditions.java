package adViewInstance;

/**
 * Holder of the condition type that the ad code checks before acting.
 */
public final class Conditions {

    private Conditions() {
    }

    /**
     * A yes/no test evaluated when needed.
     */
    public interface Condition {
        boolean check();
    }
}
