/*
 * Groups four string lists into one value that is compared by the lists' contents.
 */
package app.bible.model

data class LojaJfaInfo (
        val lojajfa_cod: ArrayList<String>,
        val lojajfa_link: ArrayList<String>,
        val lojajfa_title: ArrayList<String>,
        val lojajfa_subtitle: ArrayList<String>
) {

    /**
     * Custom text that names every list, in constructor order.
     */
    override fun toString(): String {
        return "LojaJFAModelInfo(lojajfa_cod=$lojajfa_cod, lojajfa_link=$lojajfa_link, lojajfa_title=$lojajfa_title, lojajfa_subtitle=$lojajfa_subtitle)"
    }

}
