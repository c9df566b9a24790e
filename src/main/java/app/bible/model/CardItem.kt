/*
 * Holds an optional image id, title and description; none can be reassigned.
 */
package app.bible.model

class CardItem(val imageInt: Int?, val titleLabel: String?, val descLabel: String?)
{}
