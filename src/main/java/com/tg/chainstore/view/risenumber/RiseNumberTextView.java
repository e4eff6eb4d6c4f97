/*
 * Animates its text from 0 up to a stored target over duration ms; the withNumber overloads choose
 * whether each frame shows a rounded integer or two decimals. start reads number, isInt and
 * duration when it is called, so they must be set before it.
 */
package com.tg.chainstore.view.risenumber;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从 0 滚动增长到目标值的 TextView；整数按整数显示，小数保留两位
 */
public class RiseNumberTextView extends TextView {

    private float number;
    private boolean isInt;
    /**
     * Defaults to one second when setDuration is not called.
     */
    private long duration = 1000;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        this.isInt = true;
        return this;
    }

    public RiseNumberTextView withNumber(float number) {
        this.number = number;
        this.isInt = false;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        // "##0.00" always prints two decimals and at least one integer digit: 3.14159 shows as
        // 3.14, 0.5 as 0.50.
        final DecimalFormat format = new DecimalFormat("##0.00");
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Integer mode rounds each frame, so an animated value of 7.6 shows as 8.
                setText(isInt ? String.valueOf(Math.round(value)) : format.format(value));
            }
        });
        animator.start();
    }
}
