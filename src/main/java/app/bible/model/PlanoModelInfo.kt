/*
 * Groups eight lists, with date_cod holding integers and the rest strings; no parameter has a
 * default, and nothing checks that the lists have matching lengths.
 */
package app.bible.model

import java.util.ArrayList

data class PlanoModelInfo(val string_cod : ArrayList<String>, val string_cat : ArrayList<String>,
                        val cat_list : ArrayList<String>,
                        val cat_cod:ArrayList<String>,
                        val date_cod:ArrayList<Int>,
                        val destaque:ArrayList<String>,
                        val string_titulo:ArrayList<String>,
                        val string_descricao:ArrayList<String>)
