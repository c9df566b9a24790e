/*
 * Immutable snapshot of four flags of the active network, set once in the constructor and read
 * through getters. Equality and hash compare all four flags, so a tracker can skip reporting a
 * state equal to the last one.
 */
package app.constraints;

/**
 * The state of the active network as the network constraints read it.
 */
public class NetworkState {

    private final boolean connected;
    private final boolean validated;
    private final boolean metered;
    private final boolean notRoaming;

    public NetworkState(boolean connected, boolean validated, boolean metered, boolean notRoaming) {
        this.connected = connected;
        this.validated = validated;
        this.metered = metered;
        this.notRoaming = notRoaming;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isValidated() {
        return validated;
    }

    public boolean isMetered() {
        return metered;
    }

    public boolean isNotRoaming() {
        return notRoaming;
    }

    // Equal states are not reported again by the tracker.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkState)) return false;
        NetworkState other = (NetworkState) o;
        return connected == other.connected && validated == other.validated
                && metered == other.metered && notRoaming == other.notRoaming;
    }

    @Override
    public int hashCode() {
        // Folds the flags in field order as a base-31 polynomial, so equal states give equal
        // hashes; connected and metered alone give 1, then 31, then 962, then 29822.
        int result = connected ? 1 : 0;
        result = 31 * result + (validated ? 1 : 0);
        result = 31 * result + (metered ? 1 : 0);
        result = 31 * result + (notRoaming ? 1 : 0);
        return result;
    }
}
