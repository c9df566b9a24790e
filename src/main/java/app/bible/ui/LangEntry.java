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
}
