package com.zentalix.yuanjian.family.Utils.gl2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 视频显示控件: draws the decoded YUV frames handed to its renderer, and zooms (pinch) and pans
 * (drag) the picture on the gestures passed to onGesture; a double tap restores it.
 */
public class VideoGlSurfaceView extends GLSurfaceView {

    private static final float MAX_SCALE = 4f;

    private MyRenderer renderer;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    public VideoGlSurfaceView(Context context) {
        this(context, null);
    }

    public VideoGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer for a GLES 2 context.
        setEGLContextClientVersion(2);
        renderer = new MyRenderer(this);
        setRenderer(renderer);
        // 只在有新帧或缩放变化时绘制
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps the zoom within 1..4 however far the pinch goes.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                applyTransform();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // view pixels to GL units: the view spans 2 units in each direction
                offsetX -= distanceX * 2f / Math.max(1, getWidth());
                // The sign is flipped because view Y grows downward while GL Y grows upward.
                offsetY += distanceY * 2f / Math.max(1, getHeight());
                applyTransform();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Offsets are not reset here. With a limit of 0, applyTransform forces them to 0.
                scale = 1f;
                applyTransform();
                return true;
            }
        });
    }

    public MyRenderer getMyRenderer() {
        return renderer;
    }

    /**
     * Gestures on the player area; the caller gets every touch event.
     */
    public void onGesture(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
    }

    /**
     * Keeps the picture covering the view: the offset can't exceed what zooming added.
     */
    private void applyTransform() {
        // At scale 2 the quad spans -2..2, so an offset of ±1 still keeps the view covered.
        float limit = scale - 1f;
        offsetX = Math.max(-limit, Math.min(limit, offsetX));
        offsetY = Math.max(-limit, Math.min(limit, offsetY));
        renderer.setTransform(scale, offsetX, offsetY);
    }
}
