/*
 * All placement lives in one Matrix. Drags post translations, and the bottom-right handle posts a
 * scale and a rotation about the bitmap's mapped centre. Drawing, hit testing and the handle
 * positions all map the bitmap's corners through that same matrix, so they stay aligned however
 * the sticker is turned. Each gesture starts in onDown, which picks a mode from where the finger
 * lands; that mode then decides what every move does until the finger lifts.
 */
package com.nortario.textphotocollages.stickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the picture. The view fills its parent and draws its bitmap through its own
 * matrix, centred at first. In edit mode it also draws a frame round the bitmap, a delete handle
 * at the top-left corner and a scale/rotate handle at the bottom-right corner. Touches that miss
 * the bitmap and the handles are not taken, so they reach the views below.
 */
public class StickerView extends View {

    /** Radius of the handles, in pixels. */
    private static final float HANDLE_RADIUS = 24f;

    /**
     * MODE_DELETE only marks that the gesture began on the delete handle. Its moves change nothing
     * but are still consumed.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE_ROTATE = 2;
    private static final int MODE_DELETE = 3;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private boolean mInEdit;
    private boolean mCentred;
    private OperationListener mListener;

    private int mMode = MODE_NONE;
    private float mLastX;
    private float mLastY;
    /**
     * Distance and angle from the mapped centre to the finger at the previous scale/rotate event.
     * Each move applies only the change since then.
     */
    private float mLastDistance;
    private float mLastAngle;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mFramePath = new Path();

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2f);
        mFramePaint.setColor(Color.WHITE);
        mDeletePaint.setStyle(Paint.Style.FILL);
        mDeletePaint.setColor(Color.RED);
        mScalePaint.setStyle(Paint.Style.FILL);
        mScalePaint.setColor(Color.BLUE);
    }

    /** Sets the bitmap, or none with null, and centres it if the view already has a size. */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // The old matrix is dropped so that a new bitmap never inherits the previous one's scale
        // or turn.
        mMatrix.reset();
        mCentred = false;
        mMode = MODE_NONE;
        centreIfReady();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    /** Returns the bounds of the bitmap as drawn in the view, or an empty rect with no bitmap. */
    public RectF getBitmapBounds() {
        RectF bounds = new RectF();
        if (mBitmap != null) {
            bounds.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            // mapRect returns the axis-aligned box around the turned bitmap, so for a rotated
            // sticker the box is larger than the bitmap itself.
            mMatrix.mapRect(bounds);
        }
        return bounds;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A bitmap set before layout has no size to centre in, so centring waits for the first
        // real size. Later size changes do nothing, because mCentred is already true by then.
        centreIfReady();
    }

    private void centreIfReady() {
        if (mCentred || mBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        mMatrix.reset();
        // Example: a 200 by 100 bitmap in a 1080 by 1920 view is moved by (440, 910), which puts
        // its centre on the view's centre.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth()) / 2f,
                (getHeight() - mBitmap.getHeight()) / 2f);
        mCentred = true;
    }

    /** Maps the bitmap's corners, top-left, top-right, bottom-right, bottom-left, into the view. */
    private float[] mappedCorners() {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        // onDraw and onDown read indices 0 and 1 for the delete handle and indices 4 and 5 for the
        // scale handle.
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        mMatrix.mapPoints(pts);
        return pts;
    }

    private float[] mappedCentre() {
        float[] pts = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
        mMatrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        if (!mInEdit) {
            return;
        }
        // The frame is drawn as a path through the four mapped corners rather than as a rect, so
        // it follows the bitmap's rotation.
        float[] c = mappedCorners();
        mFramePath.reset();
        mFramePath.moveTo(c[0], c[1]);
        mFramePath.lineTo(c[2], c[3]);
        mFramePath.lineTo(c[4], c[5]);
        mFramePath.lineTo(c[6], c[7]);
        mFramePath.close();
        canvas.drawPath(mFramePath, mFramePaint);
        canvas.drawCircle(c[0], c[1], HANDLE_RADIUS, mDeletePaint);
        canvas.drawCircle(c[4], c[5], HANDLE_RADIUS, mScalePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(x, y);

            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                } else if (mMode == MODE_SCALE_ROTATE) {
                    scaleAndRotate(x, y);
                }
                return mMode != MODE_NONE;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean taken = mMode != MODE_NONE;
                mMode = MODE_NONE;
                return taken;

            default:
                return mMode != MODE_NONE;
        }
    }

    private boolean onDown(float x, float y) {
        mMode = MODE_NONE;
        if (mInEdit) {
            float[] c = mappedCorners();
            // The handles are tested only in edit mode, and before the bitmap itself, so a handle
            // wins wherever it overlaps the picture. If the two handles overlap each other, delete
            // is chosen.
            if (near(x, y, c[0], c[1])) {
                mMode = MODE_DELETE;
                if (mListener != null) {
                    mListener.onDeleteClick();
                }
                return true;
            }
            if (near(x, y, c[4], c[5])) {
                mMode = MODE_SCALE_ROTATE;
                float[] centre = mappedCentre();
                // The starting distance and angle are recorded now, so the first move changes the
                // sticker by how far the finger travels, not by where it landed.
                mLastDistance = distance(centre[0], centre[1], x, y);
                mLastAngle = angle(centre[0], centre[1], x, y);
                return true;
            }
        }
        if (!isOnBitmap(x, y)) {
            return false;
        }
        mMode = MODE_DRAG;
        mLastX = x;
        mLastY = y;
        if (mListener != null) {
            // onEdit is sent only when the sticker is not yet in edit mode, while onTop is sent on
            // every grab.
            if (!mInEdit) {
                mListener.onEdit(this);
            }
            mListener.onTop(this);
        }
        invalidate();
        return true;
    }

    /** Scales by the change in distance and turns by the change in angle, about the centre. */
    private void scaleAndRotate(float x, float y) {
        float[] centre = mappedCentre();
        float distance = distance(centre[0], centre[1], x, y);
        float angle = angle(centre[0], centre[1], x, y);
        // Guards the division: a finger exactly on the centre gives a distance of 0, and that step
        // scales nothing. Example: moving from 100 px to 150 px away from the centre gives a
        // factor of 1.5.
        if (mLastDistance > 0f && distance > 0f) {
            float factor = distance / mLastDistance;
            mMatrix.postScale(factor, factor, centre[0], centre[1]);
        }
        mLastDistance = distance;
        // Example: a last angle of 0 and a new angle of 90 turn the sticker by 90 degrees about
        // its centre. Because screen y grows downward, positive angles turn clockwise on screen.
        mMatrix.postRotate(angle - mLastAngle, centre[0], centre[1]);
        mLastAngle = angle;
        invalidate();
    }

    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted gives no way to map the point back, so the touch counts
        // as a miss.
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // Mapping the touch back into bitmap pixels handles any rotation and scale. Points on the
        // edges count as inside.
        return pt[0] >= 0 && pt[0] <= mBitmap.getWidth()
                && pt[1] >= 0 && pt[1] <= mBitmap.getHeight();
    }

    private static boolean near(float x, float y, float cx, float cy) {
        // Example: with a radius of 24, a touch 20 px from the corner hits the handle and a touch
        // 30 px away misses it.
        return distance(cx, cy, x, y) <= HANDLE_RADIUS;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Angle in degrees of the line from (cx, cy) to (x, y). */
    private static float angle(float cx, float cy, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }
}
