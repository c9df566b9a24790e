package app.bible.ui;

/**
 * One colour choice of the colour spinners: its label, the colour int and its code (the hex text
 * of the colour, or empty for the fixed choices).
 */
public class ColorOption {

    public String label;
    public Integer color;
    public String code;

    public ColorOption(String label, int color, String code) {
        this.label = label;
        this.color = color;
        this.code = code;
    }

    // Names the screens read: name is the label; codColor and colorCode are the code.
    public String getName() { return label; }
    public String getCodColor() { return code; }
    public String getColorCode() { return code; }
}
