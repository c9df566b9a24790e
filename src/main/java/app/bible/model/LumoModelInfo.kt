/*
 * Wraps a mutable list of LumoInfo entries as one value object.
 */
package app.bible.model

data class LumoModelInfo(
    val array:ArrayList<LumoInfo>
)
