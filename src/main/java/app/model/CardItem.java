/*
 * Holds one card's icon drawable, title text and background string; getTitle returns the title
 * field.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class CardItem {
    public Drawable image_icon;
    public String string_titulo;
    public String image_fundo;

    public CardItem() {
    }

    public String getTitle() {
        return string_titulo;
    }
}
