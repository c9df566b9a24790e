/*
 * Wraps a mutable list of video strings as one value object.
 */
package app.bible.model

data class LivroModelInfo(
    val video:ArrayList<String>
)
