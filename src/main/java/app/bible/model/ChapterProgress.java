/*
 * Holds progress for one chapter: a lida flag, nota, title, verses, subtitle, livro and two ints,
 * cap and ver. Only four of the fields have getters.
 */
package app.bible.model;

public class ChapterProgress {
    public Boolean lida;
    public String nota;
    public String title;
    public String verses;
    public String subtitle;
    public String livro;
    public int cap;
    public int ver;

    /**
     * lida is a boxed Boolean, so an unset flag reads as null rather than false.
     */
    public Boolean getLida() {
        return lida;
    }

    public String getNota() {
        return nota;
    }

    public String getTitle() {
        return title;
    }

    public String getVerses() {
        return verses;
    }

}
