/*
 * Shows a drawable through an image matrix built from two parts: baseMatrix fits the image
 * centered in the view and is rebuilt on new bitmaps or size changes, while suppMatrix holds the
 * user's pinch, double-tap, drag and fling changes. Each gesture edits suppMatrix and then calls
 * applyMatrix, which maps the drawable bounds through both, shifts suppMatrix so the image stays
 * centered or edge-filled, and sets the product as the image matrix. Scale is read from suppMatrix
 * alone, so 1 means the fitted size.
 */
package com.tg.chainstore.view.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先居中适配视图，双指缩放（1~3 倍），双击在 1 倍与 2 倍间切换，
 * 放大后可拖动与甩动（ScrollerProxy）；拖到图片边缘时把手势交还父视图（如 ViewPager 翻页）。
 */
public class PhotoView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues in getScale.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ScrollerProxy scroller;
    /**
     * Last scroller position, so each frame translates by the change since the previous one.
     */
    private int lastFlingX, lastFlingY;

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps posting itself each frame until the scroller finishes; a new touch down ends
            // it through forceFinished.
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                // Scroller x is how far the image is scrolled left, so a growing x moves the image
                // left: last 100, now 130 translates by -30.
                suppMatrix.postTranslate(lastFlingX - x, lastFlingY - y);
                lastFlingX = x;
                lastFlingY = y;
                applyMatrix();
                postOnAnimation(this);
            }
        }
    };

    public PhotoView(Context context) {
        super(context);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // A pinch may only move toward the allowed range: at 3x it can only shrink, at 1x
                // only grow.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Clamps the factor so the result stays within 1..3: at scale 2.5 a factor of
                    // 1.5 becomes 3/2.5 = 1.2.
                    factor = Math.max(MIN_SCALE / scale, Math.min(factor, MAX_SCALE / scale));
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the target is 2x, otherwise 1x: at 1.4 it goes to 2, at 3 back to 1.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                // postScale multiplies, so the relative factor is needed: 2/1.4 is about 1.43,
                // applied around the tap point.
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // No panning during a pinch, so the two gestures do not both move the image.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // GestureDetector's distances run opposite to the finger, so negating them moves
                // the image with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                // 已到左右边缘（或未放大）时让父视图接管横向滑动
                RectF rect = getDisplayRect();
                ViewParent parent = getParent();
                if (parent != null && rect != null) {
                    // At an edge means moving right with the left edge already showing, or moving
                    // left with the right edge showing; the parent may then intercept.
                    boolean atEdge = (dx < 0 && rect.left >= 0) || (dx > 0 && rect.right <= getWidth());
                    parent.requestDisallowInterceptTouchEvent(!atEdge);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                RectF rect = getDisplayRect();
                // No fling at the fitted size or without a drawable.
                if (rect == null || getScale() <= MIN_SCALE) {
                    return false;
                }
                // Start is how far the image is scrolled and the maximum is its overflow: 1500 px
                // wide in a 1000 px view with left at -200 gives startX 200 and maxX 500.
                int startX = Math.round(-rect.left);
                int startY = Math.round(-rect.top);
                int maxX = Math.max(0, Math.round(rect.width() - getWidth()));
                int maxY = Math.max(0, Math.round(rect.height() - getHeight()));
                lastFlingX = startX;
                lastFlingY = startY;
                // Velocities are negated to match these scroll-style coordinates.
                scroller.fling(startX, startY, Math.round(-vx), Math.round(-vy), 0, maxX, 0, maxY, 0, 0);
                postOnAnimation(flingRunnable);
                return true;
            }
        });
        scroller = ScrollerProxy.getScroller(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling.
            scroller.forceFinished(true);
            if (getParent() != null) {
                // Claims the gesture from the parent at first; onScroll hands it back at an edge.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event so the detectors see the whole gesture.
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Images set through other ImageView setters are not refitted until the next size change.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a size change refits the image and drops any zoom.
        resetMatrix();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Reads suppMatrix only, leaving the fitting scale out.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 图片按比例居中放入视图，清除缩放与平移
     */
    private void resetMatrix() {
        Drawable d = getDrawable();
        suppMatrix.reset();
        baseMatrix.reset();
        // Without a drawable, a positive view size and a positive intrinsic width, baseMatrix
        // stays identity and the image shows at natural size.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0) {
            // CENTER scales uniformly to fit inside and centers: 2000x1000 in a 1000x1000 view
            // gives scale 0.5 and a 250 px top offset.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(baseMatrix);
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // drawMatrix is reused scratch: base fit first, then the user's changes.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * 限制平移：图片比视图小时居中，比视图大时不露出空白
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float dx = 0, dy = 0;
        // Narrower than the view it is centered: view 1000, width 600, left 100 gives dx = 200 -
        // 100 = 100.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        // The correction goes into suppMatrix, so later gestures start from the corrected
        // position.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
