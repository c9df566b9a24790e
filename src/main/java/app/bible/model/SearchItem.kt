/*
 * Holds four non-null values, including a nested PlaylistSnippet, as a data class with generated
 * equality and copy.
 */
package app.bible.model

/*****************************************************************
Modells for Playlist
 ******************************************************************/


data class SearchItem(
    val kind: String,
    val etag: String,
    val id :String,
    val snippet      : PlaylistSnippet
) {
    /**
     * Printed under the name ItemInfo, not SearchItem.
     */
    override fun toString(): String {
        return "ItemInfo(kind=$kind, etag=$etag, id=$id, snippet=$snippet)"
    }
}
