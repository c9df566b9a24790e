/*
 * Holds a user's display name, email, photo URL, key and a cancelado flag.
 */
package app.bible.model;

public class UserProfile {

    public String displayName;
    public String email;
    public String photoURL;
    public String key;
    /**
     * cancelado is a boxed Boolean, so a profile built with the empty constructor reports null
     * rather than false.
     */
    public Boolean cancelado;

    // Class constructor
    public UserProfile() {
    }

    public UserProfile(String displayName, String email, String photoURL, String key, Boolean cancelado) {
        this.displayName = displayName;
        this.email = email;
        this.photoURL = photoURL;
        this.key = key;
        this.cancelado = cancelado;
    }

}
