/*
 * Wraps one string-keyed map, and each instance gets its own new empty HashMap by default.
 */
package app.bible.model

data class PlanoDiasInfo (
        val infoplano: HashMap<String, Any> = HashMap()
) {

   override fun toString(): String {
    return "PlanoDiasInfo(infoplano=$infoplano)"
   }

}
