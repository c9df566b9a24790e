/*
 * Pairs a resource kind string with a video identifier string.
 */
package app.bible.model

data class ResourceIdInfo(val kind:String, val videoId:String)
