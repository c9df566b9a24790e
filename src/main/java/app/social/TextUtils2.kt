/*
 * Returns true for a non-empty string without a space; null or empty give false.
 */
package app.social

internal object TextUtils2 {
    @JvmStatic
    fun isSingleWord(str: String?): Boolean {
        return if (str == null || str.isEmpty()) {
            false
        } else !(0 <= str.indexOf(' '))
    }
}
