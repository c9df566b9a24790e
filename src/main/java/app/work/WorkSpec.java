package app.work;

import app.system.NetworkType;

/**
 * A piece of work by id, with the constraints it must wait for.
 */
public class WorkSpec {

    public String id;
    public Constraints constraints;

    public WorkSpec(String id, Constraints constraints) {
        this.id = id;
        this.constraints = constraints;
    }

    /**
     * What the work needs: battery not low, storage not low, and a network type (null for none).
     */
    public static class Constraints {

        private final boolean batteryNotLow;
        private final boolean storageNotLow;
        private final NetworkType requiredNetworkType;

        public Constraints(boolean batteryNotLow, boolean storageNotLow, NetworkType requiredNetworkType) {
            this.batteryNotLow = batteryNotLow;
            this.storageNotLow = storageNotLow;
            this.requiredNetworkType = requiredNetworkType;
        }

        public boolean requiresBatteryNotLow() {
            return batteryNotLow;
        }

        public boolean requiresStorageNotLow() {
            return storageNotLow;
        }

        public NetworkType getRequiredNetworkType() {
            return requiredNetworkType;
        }
    }
}
