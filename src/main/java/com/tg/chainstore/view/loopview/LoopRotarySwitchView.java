/*
 * Arranges all children on a ring: one shared angle gives each child an even share of a full turn,
 * and from its place on the circle it gets an offset along one axis, a size and an elevation.
 * Dragging changes the angle directly, release snaps it to the nearest multiple of the step, and
 * when autoRotation is on a posted task advances one step every 3 s while the view is attached.
 * Every path ends in placeChildren, which rewrites all translations and scales from the angle
 * alone.
 */
package com.tg.chainstore.view.loopview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tg.chainstore.R;

/**
 * 旋转木马式切换：子视图排在一个圆环上，前面的大、后面的小；左右拖动转动圆环，松手停在最近的一项。
 * 属性：r 半径，orientation 0 横向、1 纵向，autoRotation 自动轮转，direction 0 向左、1 向右。
 */
public class LoopRotarySwitchView extends FrameLayout {

    private static final long AUTO_ROTATION_DELAY = 3000;

    private float radius;
    private boolean vertical;
    private boolean autoRotation;
    private int direction;
    /**
     * Ring rotation in degrees; nothing wraps it, so it keeps growing or shrinking across whole
     * turns.
     */
    private float angle;
    private float lastTouch;

    /**
     * Reposts itself after every run, so it keeps stepping until removeCallbacks stops it; with no
     * children it only reposts.
     */
    private final Runnable autoRotationTask = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 0) {
                float step = 360f / getChildCount();
                animateTo(angle + (direction == 0 ? -step : step));
            }
            postDelayed(this, AUTO_ROTATION_DELAY);
        }
    };

    public LoopRotarySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoopRotarySwitchView);
        // Default radius is 100 dp converted to pixels by the display density.
        radius = a.getDimension(R.styleable.LoopRotarySwitchView_r, 100 * getResources().getDisplayMetrics().density);
        vertical = a.getInt(R.styleable.LoopRotarySwitchView_orientation, 0) == 1;
        autoRotation = a.getBoolean(R.styleable.LoopRotarySwitchView_autoRotation, false);
        direction = a.getInt(R.styleable.LoopRotarySwitchView_direction, 0);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRotation) {
            // onDetachedFromWindow removes this post, so the loop stops with the window.
            postDelayed(autoRotationTask, AUTO_ROTATION_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoRotationTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the superclass has laid the children out, applying the ring transforms on top
        // of their layout positions.
        placeChildren();
    }

    private void placeChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Child i sits at angle plus i/count of a full turn; with 4 children and angle 0 they
            // sit at 0, 90, 180 and 270 degrees.
            double a = Math.toRadians(angle + 360f * i / count);
            float offset = (float) (radius * Math.sin(a));
            // 深度 cos(a)：1 在最前，-1 在最后
            float depth = (float) Math.cos(a);
            // Maps depth -1..1 to scale 0.6..1.0: the front child (depth 1) is full size, one at
            // 90 degrees (depth 0) is 0.8, the back one 0.6.
            float scale = 0.6f + 0.4f * (depth + 1) / 2;
            child.setTranslationX(vertical ? 0 : offset);
            child.setTranslationY(vertical ? offset : 0);
            child.setScaleX(scale);
            child.setScaleY(scale);
            // Elevation from -10 to 10, so children nearer the front are drawn over those behind.
            child.setTranslationZ(depth * 10);
        }
    }

    private void animateTo(float target) {
        // Starts from the current angle, so the snap continues from wherever a drag or an earlier
        // animation left it.
        ValueAnimator animator = ValueAnimator.ofFloat(angle, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                placeChildren();
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event sends all gestures to this view's onTouchEvent; the children
        // never get them.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pos = vertical ? event.getY() : event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Auto rotation pauses during a drag; release reposts it.
                removeCallbacks(autoRotationTask);
                lastTouch = pos;
                return true;
            case MotionEvent.ACTION_MOVE:
                // 拖动一个半径的距离约转过 57 度
                angle += Math.toDegrees((pos - lastTouch) / radius);
                lastTouch = pos;
                placeChildren();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getChildCount() > 0) {
                    float step = 360f / getChildCount();
                    // Snaps to the nearest step: with 4 children (step 90) and angle 130, 130/90
                    // rounds to 1, so the ring animates to 90.
                    animateTo(Math.round(angle / step) * step);
                }
                if (autoRotation) {
                    // The 3 s delay counts from the release.
                    postDelayed(autoRotationTask, AUTO_ROTATION_DELAY);
                }
                return true;
        }
        // Other actions, such as extra pointers, fall through to the default handling.
        return super.onTouchEvent(event);
    }
}
