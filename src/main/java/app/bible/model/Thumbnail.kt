/*
 * Holds one thumbnail image's URL together with its width and height.
 */
package app.bible.model

data class Thumbnail(
    val url: String,
    val width: Int,
    val height: Int
) {
    override fun toString(): String {
        return "ThumbInfo(url=$url, width=$width, height=$height)"
    }
}
