// Stand-in for the colour picker library, written from this app's callers only. Kept small.
// Shows the initial colour followed by `density` swatches spread evenly round the hue wheel,
// laid out as circles in a grid. A tap picks a swatch, marks it with a ring and tells the listener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER }

    private static final int COLUMNS = 4;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int initialColor = Color.WHITE;
    private int density = 12;
    private int[] colors = new int[0];
    private int selectedIndex = 0;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.DKGRAY);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        rebuild();
    }

    public void setInitialColor(int color) {
        initialColor = color;
        rebuild();
    }

    public void setDensity(int density) {
        this.density = Math.max(1, density);
        rebuild();
    }

    public void setWheelType(WHEEL_TYPE type) {
        // FLOWER is the only wheel type, and it shows the swatches as they are.
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return colors[selectedIndex];
    }

    public Integer[] getAllColors() {
        Integer[] all = new Integer[colors.length];
        for (int i = 0; i < colors.length; i++) {
            all[i] = colors[i];
        }
        return all;
    }

    /** Picks the swatch at this index, redraws and tells the listener. */
    public void pick(int index) {
        if (index < 0 || index >= colors.length) {
            return;
        }
        selectedIndex = index;
        invalidate();
        if (listener != null) {
            listener.onColorSelected(colors[index]);
        }
    }

    // Swatch 0 is the initial colour (picked at first); then `density` hues at full saturation and value.
    private void rebuild() {
        colors = new int[density + 1];
        colors[0] = initialColor;
        for (int i = 0; i < density; i++) {
            float hue = i * 360f / density;
            colors[i + 1] = Color.HSVToColor(new float[] {hue, 1f, 1f});
        }
        selectedIndex = 0;
        requestLayout();
        invalidate();
    }

    private int rows() {
        return (colors.length + COLUMNS - 1) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultCell = (int) (56 * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? defaultCell * COLUMNS
                : MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / COLUMNS;
        int height = resolveSize(cell * rows(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) COLUMNS;
        float radius = cell * 0.35f;
        for (int i = 0; i < colors.length; i++) {
            float cx = (i % COLUMNS + 0.5f) * cell;
            float cy = (i / COLUMNS + 0.5f) * cell;
            fillPaint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            if (i == selectedIndex) {
                canvas.drawCircle(cx, cy, radius + ringPaint.getStrokeWidth(), ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP: {
                float cell = getWidth() / (float) COLUMNS;
                if (cell > 0 && event.getX() >= 0 && event.getY() >= 0) {
                    int col = (int) (event.getX() / cell);
                    int row = (int) (event.getY() / cell);
                    if (col < COLUMNS) {
                        pick(row * COLUMNS + col);
                    }
                }
                performClick();
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }
}
