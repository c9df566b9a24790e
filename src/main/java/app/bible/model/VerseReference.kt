/*
 * Holds four nullable, reassignable values: julian and cap as Int, livro and ver as String.
 */
package app.bible.model

class VerseReference(var julian:Int?,var livro:String?,var cap:Int?,var ver:String?)
{}
