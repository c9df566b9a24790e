/*
 * Holds a color name, value and category, plus two reassignable flags that default to false.
 */
package app.bible.model

class ColorButton(var nomeCor: String?, var intCor: Int?, var catCor:String?, var tipoButton:Boolean = false, var selButton:Boolean = false)
{}
