/*
 * Holds one playlist entry's publish time, channel, title, description, thumbnails, playlist id,
 * position and resource id, all of them non-null.
 */
package app.bible.model

data class PlaylistSnippet(
    val publishedAt: String,
    val channelId: String,
    val title: String,
    val description: String,
    val thumbnails: Thumbnails,
    val channelTitle: String,
    val playlistId: String,
    val position: Int,
    val resourceId: ResourceIdInfo
) {
    /**
     * Reports the class as SnipetInfo, and nested objects appear through their own toString.
     */
    override fun toString(): String {
        return "SnipetInfo(publishedAt=$publishedAt, channelId=$channelId, title=$title, " +
            "description=$description, thumbnails=$thumbnails, channelTitle=$channelTitle, " +
            "playlistId=$playlistId, position=$position, resourceId=$resourceId)"
    }
}
