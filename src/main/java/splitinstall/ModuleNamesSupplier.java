/*
 * Declares one method returning a raw Set; ModuleNamesSupplierRegistry stores an implementation of
 * it.
 */
package splitinstall;

import java.util.Set;

public interface ModuleNamesSupplier {
    Set get();
}
