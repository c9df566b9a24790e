/*
 * Pairs a total result count with how many results fit per page.
 */
package app.bible.model

data class PageInfo(val totalResults:Int,val resultsPerPage: Int)
