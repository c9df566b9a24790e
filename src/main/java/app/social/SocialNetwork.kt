/*
 * Lists social networks, each with a lowercase name that toString returns; fromValue maps a name
 * back, giving FACEBOOK for null or unknown names.
 */
package app.social

enum class SocialNetwork(private val value: String) {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram");


    override fun toString(): String {
        return value
    }

    companion object {
        @JvmStatic
        fun fromValue(value: String?): SocialNetwork {
            for (network in values()) {
                if (network.toString() == value) {
                    return network
                }
            }
            return FACEBOOK
        }
    }
}
