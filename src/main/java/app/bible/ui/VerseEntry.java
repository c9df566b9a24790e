/*
 * Immutable value holder for one verse, with its book, chapter, verse range, display text,
 * reference, position and note; every field is set once and only read through getters.
 */
package app.bible.ui;

public class VerseEntry {
    // Criação dos campos do objecto
    private final Integer verse;
    /**
     * Kept as a primitive int, unlike chapter, verse and endVerse, which are Integers and may hold
     * null.
     */
    private final int position;
    private final String reference;
    private final Integer chapter;
    private final String text;
    private final String note;
    private final String book;
    private final Integer endVerse;
    // Construtor
    public VerseEntry (String book, String text, String reference, Integer chapter, Integer verse, Integer endverse, int position, String note) {
        this.book = book;
        this.text = text;
        this.chapter = chapter;
        this.verse = verse;
        this.endVerse = endverse;
        this.reference = reference;
        this.position = position;
        this.note = note;
    }
    // Getters
    public Integer getVerse() {
        return verse;
    }
    public int getPosition() {
        return position;
    }
    public String getReference() { return reference; }
    public Integer getChapter() {
        return chapter;
    }
    public String getText() {
        return text;
    }
    public String getNote() {
        return note;
    }
    public String getBook() { return book; }
    public Integer getEndVerse() {
        return endVerse;
    }
}
