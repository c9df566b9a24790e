package model;

/** A verse reference of a book introduction: its title, chapter and verse. */
public class Referencia {
    public String title;
    public Integer chapter;
    public Integer verse;

    public Referencia(String title, Integer chapter, Integer verse) {
        this.title = title;
        this.chapter = chapter;
        this.verse = verse;
    }
}
