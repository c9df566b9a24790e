// Stand-in for com.flask.colorpicker.OnColorChangedListener (QuadFlask colorpicker, served only by JitPack).
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
