/*
 * Draws a circle filled with the given color and one bold white letter centered on it. Both the
 * circle and the text are sized from the current bounds. The alpha and color filter change only
 * the text paint, so the circle's color is not affected by them.
 */
package app.bible.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;

public class LetterTileDrawable extends ColorDrawable {
	 
	private final Paint circlePaint;
	private final Paint fillPaint;
	private final Paint textPaint;
	private final String letter;
	 
	public LetterTileDrawable(String letter, int color) {
	    // The ColorDrawable base gets color 0, fully transparent, so super.draw adds nothing
	    // visible under the circle.
	    super(0);
	    this.letter = letter;
	    this.textPaint = new Paint();
	    this.circlePaint = new Paint();
	    this.fillPaint = new Paint();

	    textPaint.setColor(Color.WHITE);
	    textPaint.setAntiAlias(true);
	    textPaint.setFakeBoldText(true);
	    textPaint.setStyle(Paint.Style.FILL);
	    textPaint.setTextAlign(Align.CENTER);
	 
	    circlePaint.setColor(color);
	    circlePaint.setStyle(Paint.Style.FILL);
	    circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	 

	    fillPaint.setColor(Color.WHITE);
	    fillPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void draw(Canvas canvas) {
	    super.draw(canvas);	
	     
	    // The center comes from integer halves of the bounds and the radius from half the width
	    // only. For 100×60 bounds the radius is 50, which goes past the top and bottom edges.
	    canvas.drawCircle(getBounds().width()/2, getBounds().height()/2,
	            getBounds().width()/2, circlePaint);
	 
	    int width = getBounds().width();
	    int height = getBounds().height();
	 
	    // Text size is 40% of the bounds height, so 100 px bounds give 40 px text.
	    textPaint.setTextSize(height/ 2.5f);
	    // Subtracting half of (descent + ascent) moves the baseline so the glyph box sits on the
	    // vertical center; ascent is negative, so the baseline ends up below the midpoint.
	    canvas.drawText(letter, width / 2, height / 2
	            - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
	}
	 
	@Override
	public void setAlpha(int alpha) {
	    textPaint.setAlpha(alpha);
	}
	 
	@Override
	public void setColorFilter(ColorFilter cf) {
	    textPaint.setColorFilter(cf);
	}
	 
	@Override
	public int getOpacity() {
	    // It reports translucent because everything outside the circle stays transparent.
	    return PixelFormat.TRANSLUCENT;
	}
}
