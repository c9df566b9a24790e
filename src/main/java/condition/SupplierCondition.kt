/*
 * Adapts a supplier to a Condition. Each check calls the supplier again and casts its result to
 * Boolean.
 */
package condition

import adViewInstance.Conditions

class SupplierCondition(
    private val supplier: () -> Any?
) : Conditions.Condition {

    override fun check(): Boolean {
        return supplier.invoke() as Boolean
    }
}
