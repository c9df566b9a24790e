/*
 * Keeps four lists whose contents drive the generated equality; the lists themselves stay mutable
 * despite val.
 */
package app.bible.model

data class VerseDayInfo(

    val verseday_date: ArrayList<String>,
    val verseday_livro:   ArrayList<String>,
    val verseday_cap: ArrayList<Int>,
    val verseday_ver:   ArrayList<String>
) {
    /**
     * Output is labelled VerseDayModellInfo, not VerseDayInfo.
     */
    override fun toString(): String {
        return "VerseDayModellInfo(verseday_date=$verseday_date, verseday_livro=$verseday_livro, verseday_cap=$verseday_cap, verseday_ver=$verseday_ver)"
    }
}
