package app.bible.ui;

import android.graphics.drawable.Drawable;

public class CardItem {
    public int sortOrder;

    public String title;
    public String description;
    public String imageName;
   public String apoImageName;

    public Drawable gradientDrawable;
    public Drawable iconDrawable;

    public int planIndex;
    /**
     * CardAdapter routes on this field: exactly "default", anything containing "apo_", or else the
     * text screen.
     */
    public String target;

    /**
     * Boxed, so it may be null.
     */
    public Boolean highlighted;

   public Boolean getHighlighted() { return  highlighted;  }

    public String getDescription() { return description; }

    public String getTitle() { return title; }

    // The menu lists (SalMainActivity) log the title as its label.
    public String getTitleLabel() { return title; }


}
