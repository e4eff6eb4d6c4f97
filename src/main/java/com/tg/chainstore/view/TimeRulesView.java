/*
 * Draws a horizontal ruler of labels and minor marks under a fixed center cursor, and lets the
 * user drag or fling it. The only scroll state is position, a fraction from 0 to 1. getInterval,
 * getMaxOffset and getOffset turn it into a pixel offset, and moveTo turns an offset back into a
 * clamped fraction, redraws and reports the change. The gesture detector drives moveTo during
 * drags, while flings run through the OverScroller, stepped each animation frame by flingRunnable.
 * Highlighted blocks use the same 0 to 1 scale, so a block's ratios line up with label positions.
 */
package com.tg.chainstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.tg.chainstore.R;
import com.tg.chainstore.db.BlockRatio;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间刻度尺：刻度标签（如每小时一个）从左到右排开，中间的游标指向当前位置。
 * 位置用 0~1 的比例表示（0 为第一个标签，1 为最后一个）；可拖动、甩动，拖动中回调
 * onWheelItemChanged，停下后回调 onWheelItemSelected。setBetweenPosition(S) 标出有录像的区段。
 */
public class TimeRulesView extends View {

    public interface OnWheelItemSelectedListener {
        void onWheelItemSelected(TimeRulesView view, float position);

        void onWheelItemChanged(TimeRulesView view, float position);
    }

    /** 相邻两个标签之间的小刻度数（每小时 6 格即 10 分钟一格） */
    private static final int SUB_MARKS = 6;

    /**
     * Labels are evenly spaced: position 0 puts the first under the cursor and 1 puts the last
     * there.
     */
    private List<String> items = new ArrayList<String>();
    private List<BlockRatio> blocks = new ArrayList<BlockRatio>();
    /**
     * Fraction along the ruler, kept within 0 to 1.
     */
    private float position;
    private OnWheelItemSelectedListener listener;

    private int highlightColor, markColor, markTextColor, backgroundColor;
    private float intervalFactor, markRatio, cursorSize, markTextSize;
    /**
     * When above zero, the number of intervals that fit across the view width.
     */
    private int itemCount;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint blockPaint = new Paint();
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path cursorPath = new Path();

    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * flinging is true while the runnable should keep stepping; dragged marks a gesture that
     * scrolled, so its release reports a selection.
     */
    private boolean flinging;
    private boolean dragged;

    /** 甩动：每帧取 scroller 的位置，停下后回调 onWheelItemSelected */
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing flinging from onDown or selectIndex stops the loop at its next frame.
            if (!flinging) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrX());
                postOnAnimation(this);
            } else {
                // The fling ended by itself, so the final position is reported once.
                flinging = false;
                if (listener != null) {
                    listener.onWheelItemSelected(TimeRulesView.this, position);
                }
            }
        }
    };

    public TimeRulesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lwvWheelView);
        highlightColor = a.getColor(R.styleable.lwvWheelView_lwvHighlightColor, Color.rgb(0xF9, 0x3F, 0x25));
        markColor = a.getColor(R.styleable.lwvWheelView_lwvMarkColor, Color.rgb(0x99, 0x99, 0x99));
        markTextColor = a.getColor(R.styleable.lwvWheelView_lwvMarkTextColor, Color.rgb(0x66, 0x66, 0x66));
        backgroundColor = a.getColor(R.styleable.lwvWheelView_lwvBackgroundColor, Color.TRANSPARENT);
        intervalFactor = a.getFloat(R.styleable.lwvWheelView_lwvIntervalFactor, 1.5f);
        markRatio = a.getFloat(R.styleable.lwvWheelView_lwvMarkRatio, 0.4f);
        cursorSize = a.getDimension(R.styleable.lwvWheelView_lwvCursorSize, 8 * density);
        markTextSize = a.getDimension(R.styleable.lwvWheelView_lwvMarkTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // 0 means the spacing comes from the label text width instead.
        itemCount = a.getInt(R.styleable.lwvWheelView_lwvItemCount, 0);
        a.recycle();

        markPaint.setColor(markColor);
        markPaint.setStrokeWidth(Math.max(1, density));
        textPaint.setColor(markTextColor);
        textPaint.setTextSize(markTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        blockPaint.setColor(highlightColor);
        blockPaint.setAlpha(0x60);
        cursorPaint.setColor(highlightColor);
        cursorPaint.setStrokeWidth(2 * density);

        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling and starts a fresh gesture.
                scroller.forceFinished(true);
                flinging = false;
                dragged = false;
                // Keeps parents, such as a vertical scroll container, from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragged = true;
                // distanceX is positive when the finger moves left; that raises the offset and
                // brings later labels under the cursor.
                moveTo(getOffset() + distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated for the same reason, and the fling is bounded to
                // 0..maxOffset so it cannot run past either end.
                scroller.fling((int) getOffset(), 0, (int) -velocityX, 0, 0, (int) getMaxOffset(), 0, 0);
                flinging = true;
                postOnAnimation(flingRunnable);
                return true;
            }
        });
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        // The list is kept by reference, and null becomes an empty list.
        this.items = items != null ? items : new ArrayList<String>();
        invalidate();
    }

    /**
     * 把游标移到给定比例处，不回调
     */
    public void selectIndex(float position) {
        // Cancels any fling first so it cannot overwrite the new position; no listener is called.
        scroller.forceFinished(true);
        flinging = false;
        this.position = Math.max(0, Math.min(1, position));
        invalidate();
    }

    /**
     * 只标出一个区段
     */
    public void setBetweenPosition(float start, float end) {
        BlockRatio block = new BlockRatio();
        block.setBlockStart(start);
        block.setBlockEnd(end);
        // Replaces all earlier blocks with this single one.
        blocks = new ArrayList<BlockRatio>();
        blocks.add(block);
        invalidate();
    }

    /**
     * 标出多个区段（如各段录像）
     */
    public void setBetweenPositionS(List<BlockRatio> blocks) {
        this.blocks = blocks != null ? blocks : new ArrayList<BlockRatio>();
        invalidate();
    }

    private float getInterval() {
        // E.g. width 720 and itemCount 6 give 120px per label. Before the first layout the width
        // is 0, so the text-based spacing is used.
        if (itemCount > 0 && getWidth() > 0) {
            return (float) getWidth() / itemCount;
        }
        return intervalFactor * textPaint.measureText("00:00");
    }

    private float getMaxOffset() {
        // Distance from the first label to the last; with one label or none it is 0.
        return Math.max(0, items.size() - 1) * getInterval();
    }

    private float getOffset() {
        return position * getMaxOffset();
    }

    private void moveTo(float offset) {
        float max = getMaxOffset();
        // With zero range there is nothing to scroll, so position stays and no change is reported.
        if (max <= 0) {
            return;
        }
        // E.g. maxOffset 2880 and offset 1440 give position 0.5.
        position = Math.max(0, Math.min(1, offset / max));
        invalidate();
        if (listener != null) {
            listener.onWheelItemChanged(this, position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A drag release reports here. After a fling the runnable reports instead, and a tap that
        // never moved reports nothing.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging && dragged) {
            dragged = false;
            if (listener != null) {
                listener.onWheelItemSelected(this, position);
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(backgroundColor);
        float interval = getInterval();
        float centerX = width / 2f;
        // Screen x of the first label. With 25 labels at 120px, position 0.5 and width 720, this
        // is 360 - 1440 = -1080, which puts label 12 at the center.
        float originX = centerX - getOffset();
        float maxOffset = getMaxOffset();
        float longMark = height * markRatio;
        float shortMark = longMark / 2;

        // 区段画在刻度区域的底部
        for (BlockRatio block : blocks) {
            // Block ratios map onto the same span as position, and blocks lying fully off screen
            // are skipped.
            float left = originX + block.getBlockStart() * maxOffset;
            float right = originX + block.getBlockEnd() * maxOffset;
            if (right > 0 && left < width) {
                canvas.drawRect(left, height - longMark, right, height, blockPaint);
            }
        }

        // Only labels near the visible range are drawn, with one extra on each side for partly
        // visible ones; the example above gives labels 8 to 16. With no items, last is -1 and no
        // label is drawn.
        int first = Math.max(0, (int) ((-originX) / interval) - 1);
        int last = Math.min(items.size() - 1, (int) ((width - originX) / interval) + 1);
        float subInterval = interval / SUB_MARKS;
        for (int i = first; i <= last; i++) {
            float x = originX + i * interval;
            canvas.drawLine(x, height - longMark, x, height, markPaint);
            // The label baseline sits 4px above the long mark, raised by the text descent.
            canvas.drawText(items.get(i), x, height - longMark - textPaint.descent() - 4, textPaint);
            // Five short marks split each gap into six parts, and none follow the last label.
            if (i < items.size() - 1) {
                for (int j = 1; j < SUB_MARKS; j++) {
                    float sx = x + j * subInterval;
                    canvas.drawLine(sx, height - shortMark, sx, height, markPaint);
                }
            }
        }
        // The bottom baseline runs across the whole width.
        canvas.drawLine(0, height - 1, width, height - 1, markPaint);

        // 中间游标：竖线加顶部小三角
        canvas.drawLine(centerX, 0, centerX, height, cursorPaint);
        cursorPath.reset();
        // A downward triangle of half-width cursorSize at the top edge.
        cursorPath.moveTo(centerX - cursorSize, 0);
        cursorPath.lineTo(centerX + cursorSize, 0);
        cursorPath.lineTo(centerX, cursorSize);
        cursorPath.close();
        canvas.drawPath(cursorPath, cursorPaint);
    }
}
