/*
 * Holds a course's day count, code, title and subtitle, defaulting to one day and empty strings.
 */
package app.bible.model

data class CourseInfo(val dias: Int = 1, val cod: String = "", val title: String = "", val subtitle: String = "") {
    override fun toString(): String {
        return "AcademiaModel(dias=$dias, cod=$cod, title=$title, subtitle=$subtitle)"
    }
}
