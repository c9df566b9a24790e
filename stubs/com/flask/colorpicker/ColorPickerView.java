// Stand-in for com.flask.colorpicker.ColorPickerView (QuadFlask colorpicker, served only by JitPack): a colour wheel (hue
// around the centre, saturation outwards, full brightness); touching it selects the colour under the finger and tells the
// OnColorChangedListeners.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * Paints a smooth gradient disc and always picks at full brightness, where the QuadFlask view
 * draws its wheel from small colour dots and lets a lightness slider change the value.
 */
public class ColorPickerView extends View {
    private static final int[] HUES = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE;
    private float markX = -1;
    private float markY = -1;

    public ColorPickerView(Context context) { this(context, null); }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.BLACK);
    }

    public int getSelectedColor() { return selectedColor; }

    public void addOnColorChangedListener(OnColorChangedListener listener) { listeners.add(listener); }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f, cy = h / 2f, r = Math.max(1f, Math.min(cx, cy));
        huePaint.setShader(new SweepGradient(cx, cy, HUES, null));
        whitePaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, huePaint);
        canvas.drawCircle(cx, cy, r, whitePaint);
        if (markX >= 0) canvas.drawCircle(markX, markY, markPaint.getStrokeWidth() * 3, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        if (r <= 0) return true;
        float dx = event.getX() - cx, dy = event.getY() - cy;
        float distance = (float) Math.min(r, Math.hypot(dx, dy));
        double angle = Math.atan2(dy, dx);
        float hue = (float) ((Math.toDegrees(angle) + 360.0) % 360.0);
        markX = cx + (float) (Math.cos(angle) * distance);
        markY = cy + (float) (Math.sin(angle) * distance);
        int color = Color.HSVToColor(new float[]{hue, distance / r, 1f});
        if (color != selectedColor) {
            selectedColor = color;
            for (OnColorChangedListener listener : new ArrayList<>(listeners)) listener.onColorChanged(color);
        }
        invalidate();
        if (action == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }
}
