/*
 * Holds a count, nlinhas, beside sixteen fixed slots, linha00 to linha15, each a map from string
 * keys to untyped values; nothing in the class ties the count to how many slots hold entries.
 */
package app.bible.model

/**
 * Every parameter has a default, so the JVM class also gets a no-argument constructor; copy()
 * passes on the same map instances, so editing a map through a copy also changes the original.
 */
data class PlanoInt(val nlinhas: Int=0,val linha00: HashMap<String,Any> = HashMap(),
                              val linha01: HashMap<String,Any> = HashMap(),
                              val linha02: HashMap<String,Any> = HashMap(),
                              val linha03: HashMap<String,Any> = HashMap(),
                              val linha04: HashMap<String,Any> = HashMap(),
                              val linha05: HashMap<String,Any> = HashMap(),
                              val linha06: HashMap<String,Any> = HashMap(),
                              val linha07: HashMap<String,Any> = HashMap(),
                              val linha08: HashMap<String,Any> = HashMap(),
                              val linha09: HashMap<String,Any> = HashMap(),
                              val linha10: HashMap<String,Any> = HashMap(),
                              val linha11: HashMap<String,Any> = HashMap(),
                              val linha12: HashMap<String,Any> = HashMap(),
                              val linha13: HashMap<String,Any> = HashMap(),
                              val linha14: HashMap<String,Any> = HashMap(),
                              val linha15: HashMap<String,Any> = HashMap())
