/*
 * Bundles four string lists into one value; the val references cannot be reassigned, but each
 * ArrayList can still be changed in place.
 */
package app.bible.model

data class DevocionalInfo (
        val devocionais_cod: ArrayList<String>,
        val devocionais_playlistid: ArrayList<String>,
        val devocionais_title: ArrayList<String>,
        val devocionais_subtitle: ArrayList<String>
) {

    /**
     * Prints each list by property name, in place of the generated data class text.
     */
    override fun toString(): String {
        return "DevocionalModelInfo(devocionais_cod=$devocionais_cod, devocionais_playlistid=$devocionais_playlistid, devocionais_title=$devocionais_title, devocionais_subtitle=$devocionais_subtitle)"
    }

}
