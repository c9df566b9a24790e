/*
 * Groups five required Thumbnail sizes, default through maxres, and toString nests each
 * Thumbnail's ThumbInfo text.
 */
package app.bible.model

data class Thumbnails(
    val default: Thumbnail,
    val medium: Thumbnail,
    val high: Thumbnail,
    val standard: Thumbnail,
    val maxres: Thumbnail
) {
    override fun toString(): String {
        return "ThumbnailsInfo(default=$default, medium=$medium, high=$high, standard=$standard, maxres=$maxres)"
    }
}
