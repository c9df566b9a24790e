/*
 * Groups a list response's kind, etag, paging info, search items, image data and an untyped error
 * detail, and toString labels it YTListModelInfo.
 */
package app.bible.model

data class ListResponse(
    val kind: String,
    val etag: String,
    val pageInfo: PageInfo,
    val items: ArrayList<SearchItem>,
    val data: ImageItem,
    val errorDetail: Any
) {
    override fun toString(): String {
        return "YTListModelInfo(kind=$kind, etag=$etag, pageInfo=$pageInfo, items=$items, " +
            "data=$data, errorDetail=$errorDetail)"
    }
}
