/*
 * Draws its text on a filled circle with a ring, sized to the larger of its width and height; the
 * colours and ring width start at 0 until the setters are called.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {
    private float strokeWidth;
    int strokeColor;
    int solidColor;
    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void draw(Canvas canvas) {
        //custom drawing here
        Paint circlePaint = new Paint();

        circlePaint.setColor(solidColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint borderPaint = new Paint();
        borderPaint.setColor(strokeColor);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // For a 40×60 px view the diameter is 60 and the radius 30, and the ring is the part of
        // the outer circle left visible around an inner circle of radius 30 − strokeWidth.
        int diameter = ((h > w) ? h : w);
        int radius = diameter/2;

        this.setHeight(diameter);
        this.setWidth(diameter);
        canvas.drawCircle(radius, radius, radius, borderPaint);
        canvas.drawCircle(radius, radius, radius - strokeWidth, circlePaint);

        // The text is drawn last, on top of both circles.
        super.draw(canvas);
    }

    public void setSolidColor( String sc){
        solidColor = Color.parseColor(sc);
    }
    public void setStrokeColor( String sc){
        strokeColor = Color.parseColor(sc);
    }
    /**
     * Converts dp to px with the display density; 2 dp on a density-3 screen gives 6 px.
     */
    public void setStrokeWidth(int dp){
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp*scale;
    }
}
