/*
 * Plain data holder for one card in a list: callers set the public fields directly, and the
 * getters read four of them back. getTitle returns name, so it always gives the same value as
 * getName, while getLabel returns the separate label field.
 */
package app.bible.ui;

import android.graphics.drawable.Drawable;

public class CardItem2 {

    public byte kind;
    public String label;
    public Boolean enabled;
    public String name;
    public String link;
    public String description;
    public String key;
    public String subtitle;
    public Drawable icon;
    public Drawable iconAlt;
    public LetterTileDrawable background;
    public int rowIndex;
    public int colIndex;
    public int width;
    public int total;
    public int index;
    public String getLink() {
        return link;
    }
    public String getDescription() {
        return description;
    }
    public String getName() {
        return name;
    }
    // The book lists call the book name its title.
    public String getLabel() {
        return label;
    }
    public String getTitle() {
        return name;
    }

}
