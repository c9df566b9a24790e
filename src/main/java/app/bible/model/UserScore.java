/*
 * Holds a username and email with two double scores, pontuacaon and pontuacaop, set by the
 * constructor in that order. The empty constructor leaves both scores at 0.0.
 */
package app.bible.model;

public class UserScore {

    public String username;
    public String email;
    public double pontuacaon;
    public double pontuacaop;

    // Class constructor
    public UserScore() {
    }

    public UserScore(String username, String email, double pontuacaon, double pontuacaop) {
        this.username = username;
        this.email = email;
        this.pontuacaon = pontuacaon;
        this.pontuacaop = pontuacaop;
    }

}
