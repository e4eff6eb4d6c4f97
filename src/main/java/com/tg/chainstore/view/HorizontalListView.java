/*
 * Places every adapter item side by side in one row and scrolls them by shifting a single
 * horizontal offset, clamped between 0 and maxOffsetX. An adapter change sets dataChanged; the
 * next measure rebuilds all children from the adapter, and the following layout jumps to the end.
 * Drags move the offset directly, flings run a Scroller that computeScroll steps frame by frame,
 * and taps hit-test the children to fire the item click. Views are not recycled, so every item
 * stays attached at once.
 */
package com.tg.chainstore.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：按适配器顺序从左到右排列条目，可左右拖动、甩动，点击条目回调 OnItemClickListener。
 * 数据变化时滚动到末尾，使最后一项（如当前所在层级）可见。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Scroll position in px: how far the first child is shifted to the left.
     */
    private int offsetX;
    /**
     * Total width of the children minus this view's width, never below 0; it is recomputed on each
     * layout.
     */
    private int maxOffsetX;
    /**
     * Set by adapter changes; onMeasure uses it to rebuild the children, and onLayout then clears
     * it and scrolls to the end.
     */
    private boolean dataChanged;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch-down stops any running fling so the finger takes over.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it reveals items
                // further to the right.
                scrollToOffset(offsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward swipe, which has negative velocity, has
                // to increase the offset. The fling is bounded to 0 through maxOffsetX.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffsetX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                // The child index equals the adapter position because items are added in order.
                // The tap point and getHitRect both use this view's coordinates.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its changes from triggering layouts.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            rebuildChildren();
        }
        int height = 0;
        // Children get this view's exact height when it has one, and otherwise their own natural
        // height. Width is always unspecified, so each item keeps its natural width.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Width follows the parent's spec; height is the tallest child, limited by the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private void rebuildChildren() {
        // Removes all old children and creates every item again, with no convertView reuse.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // The default params make an item as wide as its content and as tall as this
                    // view.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After a data change the offset jumps to the end; other layouts keep it but pull it back
        // if the content has shrunk. For example, 5 items of 100 px in a 300 px view give
        // maxOffsetX 200.
        boolean scrollToEnd = dataChanged;
        dataChanged = false;
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        maxOffsetX = Math.max(0, total - getWidth());
        offsetX = scrollToEnd ? maxOffsetX : Math.min(offsetX, maxOffsetX);
        layoutChildren();
    }

    private void layoutChildren() {
        // Children start at x = -offsetX and touch edge to edge, all at top 0.
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }

    private void scrollToOffset(int x) {
        // Clamping to 0 through maxOffsetX keeps drags and flings from going past either end.
        offsetX = Math.max(0, Math.min(x, maxOffsetX));
        layoutChildren();
    }

    @Override
    public void computeScroll() {
        // While the fling is running, each frame moves to the scroller's position and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event sends all touches to the gesture detector, so children never
        // get touches directly.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
