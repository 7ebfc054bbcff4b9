// Stand-in for the colour picker library, written from this app's callers only. Kept small.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
