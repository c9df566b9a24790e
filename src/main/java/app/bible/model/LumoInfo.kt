package app.bible.model

/**
 * One entry described by non-null video, image and title strings.
 */
data class LumoInfo(
    val video: String,
    val img: String,
    val titulo: String
)
