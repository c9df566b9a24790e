/*
 * Keeps one process-wide supplier. compareAndSet lets the first non-null value win and ignores
 * later calls, and getSupplier returns null until that first value is set.
 */
package splitinstall;

import java.util.concurrent.atomic.AtomicReference;

public final class ModuleNamesSupplierRegistry {
    private static final AtomicReference supplier = new AtomicReference(null);

    static ModuleNamesSupplier getSupplier() {
        return (ModuleNamesSupplier) supplier.get();
    }

    public static void setSupplier(ModuleNamesSupplier newSupplier) {
        supplier.compareAndSet(null, newSupplier);
    }
}
