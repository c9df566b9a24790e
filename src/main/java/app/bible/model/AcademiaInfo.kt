/*
 * Groups four lists into one value, where equality and hashing compare the contents of all four
 * lists.
 */
package app.bible.model

data class AcademiaInfo (
        val academia_cod: ArrayList<String>,
        val academia_title: ArrayList<String>,
        val academia_subtitle: ArrayList<String>,
        val academia_dias: ArrayList<Int>
) {

    /**
     * Replaces the generated data class text, printing every list under its property name.
     */
    override fun toString(): String {
        return "AcademiaModelInfo(academia_cod=$academia_cod, academia_title=$academia_title, academia_subtitle=$academia_subtitle, academia_dias=$academia_dias)"
    }

}
