package app.bible.ui;

/**
 * Plain holder for one language entry. All fields are public and may be null.
 */
public class LangEntry {
    public String name;
    public String code;
    public Integer flagRes;
    public Integer iconRes;
    public Integer sortOrder;

    public String getName() {
        return name;
    }
    public String getCode() {return code; }

    // Note view of the same entry (CardNote, NotesAdapter): code is the title/reference, name the
    // note text, sortOrder the book index, flagRes the chapter and iconRes the verse.
    public String getTitle() { return code; }
    public String getNota() { return name; }
    public String getReference() { return code; }
    public void setReference(String reference) { code = reference; }
    public String getContent() { return name; }
    public void setContent(String content) { name = content; }
    public Integer getBookId() { return sortOrder; }
    public void setBookId(Integer bookId) { sortOrder = bookId; }
    public Integer getChapter() { return flagRes; }
    public void setChapter(Integer chapter) { flagRes = chapter; }
    public Integer getVerse() { return iconRes; }
    public void setVerse(Integer verse) { iconRes = verse; }
}
