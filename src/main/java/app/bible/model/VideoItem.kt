/*
 * Holds nullable labels, ids and a URL; playImage is fixed and viewAtivo is reassignable, both
 * defaulting to true.
 */
package app.bible.model

class VideoItem(val listLabel: String?, val commentLabel: String?, val tituloLabel: String?, val videoID: String?,val capaImageURL:String?, val playImage:Boolean = true, var viewAtivo:Boolean = true)
{}
