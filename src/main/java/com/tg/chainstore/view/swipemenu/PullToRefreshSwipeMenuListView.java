/*
 * A ListView with a pull-down refresh header, a footer that loads more when pulled up or tapped,
 * and rows that slide left to reveal a button menu. onDown records the touch start and row; each
 * move then either slides that row horizontally or resizes the header container or the footer
 * margin, and release decides whether to open the menu, start a refresh or start loading.
 * refreshing and loading stay set until the owner calls stopRefresh or stopLoadMore. setAdapter
 * wraps the adapter so rows get menus while a creator is set.
 */
package com.tg.chainstore.view.swipemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.tg.chainstore.R;
import com.tg.chainstore.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.chainstore.view.swipemenu.bean.SwipeMenu;
import com.tg.chainstore.view.swipemenu.bean.SwipeMenuItem;
import com.tg.chainstore.view.swipemenu.interfaces.OnMenuItemClickListener;
import com.tg.chainstore.view.swipemenu.interfaces.SwipeMenuCreator;

/**
 * 可下拉刷新、上拉加载更多、行侧滑出菜单的列表。
 * 下拉刷新的头部是列表的第 0 个位置，下拉与刷新改变的是其中容器的高度（静止时为 0）；侧滑菜单由 SwipeMenuCreator 为每行创建，
 * 菜单项点击回调的 position 是适配器中的行号。
 */
public class PullToRefreshSwipeMenuListView extends ListView {

    /**
     * Finger movement is divided by this, so a 180 px pull grows the header by 100 px.
     */
    private static final float PULL_RATIO = 1.8f;
    /**
     * Footer bottom margin, in pixels, past which releasing starts loading more.
     */
    private static final int LOAD_MORE_DISTANCE = 50;
    /**
     * touchState stays TOUCH_NONE until a move passes the slop, then becomes TOUCH_X for a row
     * swipe or TOUCH_Y for list scrolling; release resets it.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_X = 1;
    private static final int TOUCH_Y = 2;

    private final View headerView;
    private final View headerContainer;
    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final ImageView headerArrow;
    private final ProgressBar headerProgress;
    private final View footerView;
    private final View footerContent;
    private final TextView footerHint;
    private final ProgressBar footerProgress;
    /**
     * Height of the header content from its layout params; pulling the container past it arms a
     * refresh, and a running refresh holds the container at it.
     */
    private int headerContentHeight;
    /**
     * Ensures the footer is added only once, at the first setAdapter call.
     */
    private boolean footerAdded;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    private IXListViewListener listViewListener;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Row under the last down event, or null when that view is not a SwipeMenuLayout (header,
     * footer, or rows built without a creator).
     */
    private SwipeMenuLayout touchRow;
    /**
     * Row whose menu was left open; a touch on any other row closes it.
     */
    private SwipeMenuLayout openRow;
    private int touchState;
    /**
     * downX and downY stay at the down point in view coordinates for slop checks; lastY is raw
     * screen Y, updated on each move for incremental header and footer deltas.
     */
    private float downX, downY, lastY;
    private int touchSlop;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.xlistview_header, this, false);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        // The container, parent of the content, is what pulling resizes, so the content keeps its
        // own height inside it.
        headerContainer = (View) headerContent.getParent();
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        headerArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
        // Added before any adapter, so the header is list position 0.
        addHeaderView(headerView);
        // Needs a fixed height in the layout XML; the wrap and match constants are negative.
        headerContentHeight = headerContent.getLayoutParams().height;

        footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer loads more just as pulling it does.
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            // Adding the footer at the first setAdapter places it after the adapter rows;
            // setPullLoadEnable then applies the current flag to it.
            footerAdded = true;
            addFooterView(footerView);
            setPullLoadEnable(pullLoadEnable);
        }
        // Wrapped so each row can carry a menu; a null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // GONE removes the footer content's space, so a disabled footer takes no height.
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        footerHint.setText("查看更多");
        footerProgress.setVisibility(INVISIBLE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void stopRefresh() {
        // Acts only while refreshing: refreshing is cleared first so setHeaderState shows the idle
        // arrow, then the header animates closed.
        if (refreshing) {
            refreshing = false;
            setHeaderState(false);
            animateHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        // Restores the footer's idle look; does nothing unless a load is running.
        if (loading) {
            loading = false;
            footerHint.setText("查看更多");
            footerHint.setVisibility(VISIBLE);
            footerProgress.setVisibility(INVISIBLE);
        }
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void closeSwipeMenu() {
        // Slides the open row shut and forgets it.
        if (openRow != null) {
            openRow.animateOffset(0);
            openRow = null;
        }
    }

    private void startLoadMore() {
        // The guard lets repeated taps or pulls fire onLoadMore once until stopLoadMore clears
        // loading.
        if (pullLoadEnable && !loading) {
            loading = true;
            footerHint.setVisibility(INVISIBLE);
            footerProgress.setVisibility(VISIBLE);
            if (listViewListener != null) {
                listViewListener.onLoadMore();
            }
        }
    }

    private void setHeaderState(boolean ready) {
        // While refreshing, the progress bar replaces the arrow whatever ready is; otherwise the
        // arrow turns 180 degrees once the pull passes the content height.
        headerArrow.setVisibility(refreshing ? INVISIBLE : VISIBLE);
        headerProgress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
        headerArrow.setRotation(ready ? 180 : 0);
        headerHint.setText(refreshing ? "正在加载..." : ready ? "松开刷新数据" : "下拉刷新");
    }

    private int getHeaderHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        // Negative heights are clamped to 0, so an upward drag can only shrink the header to
        // nothing.
        params.height = Math.max(0, height);
        headerContainer.setLayoutParams(params);
    }

    private void animateHeaderHeight(int target) {
        // Starts from the current height; e.g. released at 250 px while refreshing with a 60 px
        // content, it animates 250 to 60 over 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(getHeaderHeight(), target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private int getFooterMargin() {
        // The cast needs the footer content's parent to be a LinearLayout.
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        // Clamped at 0 like the header height.
        params.bottomMargin = Math.max(0, margin);
        footerContent.setLayoutParams(params);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastY = ev.getRawY();
        touchState = TOUCH_NONE;
        // With no row under the point, pointToPosition gives -1, getChildAt returns null for the
        // out-of-range index, and touchRow becomes null.
        int position = pointToPosition((int) downX, (int) downY);
        View child = getChildAt(position - getFirstVisiblePosition());
        touchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        // A touch on another row, or on no row, closes the open menu; a touch on the open row
        // keeps it so it can be dragged shut.
        if (openRow != null && openRow != touchRow) {
            closeSwipeMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down is handled here as well, since a down consumed by a child never reaches
        // onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && touchRow != null && touchRow.menuWidth > 0) {
            float dx = ev.getX() - downX;
            // Takes the gesture from the children once horizontal movement passes the slop and
            // beats the vertical, but only on rows that have a menu.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The direction is decided once per gesture; later moves keep it.
                if (touchState == TOUCH_NONE) {
                    if (touchRow != null && touchRow.menuWidth > 0 && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > Math.abs(dy)) {
                        touchState = TOUCH_X;
                        // startOffset lets a drag continue from an open row: with a 200 px menu
                        // open, dragging 50 px right gives 200 - 50 = 150.
                        touchRow.startOffset = touchRow.offset;
                        // A copied cancel event stops the list's own scrolling and pressed-state
                        // handling for this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > touchSlop) {
                        touchState = TOUCH_Y;
                    }
                }
                if (touchState == TOUCH_X) {
                    touchRow.setOffset((int) (touchRow.startOffset - dx));
                    // Returning without calling super keeps the list from scrolling while a row
                    // slides.
                    return true;
                }
                // deltaY is positive when the finger moves down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header changes only at the top of the list, and only when it is already
                // partly open or the finger moves down, so moving up can shrink it back.
                if (getFirstVisiblePosition() == 0 && pullRefreshEnable && !refreshing
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Example: header at 0 and a 36 px move down give 20 px.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
                    setHeaderState(getHeaderHeight() > headerContentHeight);
                    // Keeps position 0 at the top so the growing header pushes rows down instead
                    // of scrolling.
                    setSelection(0);
                } else if (getLastVisiblePosition() == getCount() - 1 && pullLoadEnable && !loading
                        && (getFooterMargin() > 0 || deltaY < 0)) {
                    // Moving up makes deltaY negative and grows the bottom margin, lifting the
                    // footer content.
                    setFooterMargin((int) (getFooterMargin() - deltaY / PULL_RATIO));
                    footerHint.setText(getFooterMargin() > LOAD_MORE_DISTANCE ? "松开载入更多" : "查看更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_X) {
                    touchState = TOUCH_NONE;
                    // Opens when slid past half the menu: with a 200 px menu, an offset of 120
                    // opens and 80 closes.
                    boolean open = touchRow.offset > touchRow.menuWidth / 2;
                    touchRow.animateOffset(open ? touchRow.menuWidth : 0);
                    openRow = open ? touchRow : null;
                    return true;
                }
                if (getHeaderHeight() > 0) {
                    // Releasing past the content height starts a refresh; the header then rests at
                    // the content height while refreshing, otherwise it closes to 0.
                    if (pullRefreshEnable && !refreshing && getHeaderHeight() > headerContentHeight) {
                        refreshing = true;
                        setHeaderState(false);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    animateHeaderHeight(refreshing ? headerContentHeight : 0);
                }
                if (getFooterMargin() > 0) {
                    // A margin above 50 px starts loading; either way the margin snaps back to 0
                    // without animation.
                    if (getFooterMargin() > LOAD_MORE_DISTANCE) {
                        startLoadMore();
                    }
                    setFooterMargin(0);
                }
                touchState = TOUCH_NONE;
                break;
        }
        // super still gets the event, so scrolling and item clicks work outside a row swipe.
        return super.onTouchEvent(ev);
    }

    /**
     * 包装原适配器：每行放进 SwipeMenuLayout，右侧是该行的菜单
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Without a creator, rows stay plain views, so touchRow is null and swiping is off.
            if (menuCreator == null) {
                return adapter.getView(position, convertView, parent);
            }
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // A recycled layout starts closed; if it was the open row it is forgotten, so
                // closeSwipeMenu does not act on a row now showing another item.
                layout.setOffset(0);
                if (layout == openRow) {
                    openRow = null;
                }
                // Rebinds the inner content in place and ignores the returned view, so the wrapped
                // adapter must reuse the convertView it is given.
                adapter.getView(position, layout.getChildAt(0), parent);
            } else {
                SwipeMenu menu = new SwipeMenu();
                // create receives no position, so a layout's menu does not depend on its row;
                // recycled layouts keep the menu they were built with.
                menuCreator.create(menu);
                layout = new SwipeMenuLayout(getContext(), adapter.getView(position, null, parent), menu);
            }
            // Updated on every bind, so menu clicks report the row's current adapter position.
            layout.position = position;
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * 一行：内容视图在左，菜单视图紧贴其右；offset 为两者一起左移的距离
     */
    private class SwipeMenuLayout extends ViewGroup {

        private final View content;
        private final LinearLayout menuView;
        /**
         * Sum of the item widths; 0 for an empty menu, which disables swiping on that row.
         */
        int menuWidth;
        /**
         * Current slide distance, kept between 0 and menuWidth by setOffset.
         */
        int offset;
        int startOffset;
        int position;

        SwipeMenuLayout(Context context, View content, final SwipeMenu menu) {
            super(context);
            this.content = content;
            // AbsListView layout params are what a ListView accepts for its rows.
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            addView(content);
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView itemView = new ImageView(context);
                itemView.setBackground(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            // position is read at click time, so it reflects the row's latest
                            // bind.
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        void setOffset(int offset) {
            // Clamped: with a 200 px menu, 250 becomes 200 and -10 becomes 0.
            this.offset = Math.max(0, Math.min(offset, menuWidth));
            // Content and menu move together; the menu is laid out just past the right edge, so
            // shifting left by offset reveals offset pixels of it.
            content.setTranslationX(-this.offset);
            menuView.setTranslationX(-this.offset);
        }

        void animateOffset(int target) {
            // Animates from the current offset over 200 ms.
            ValueAnimator animator = ValueAnimator.ofInt(offset, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // Content is measured at its fixed height when it has one, otherwise unconstrained so
            // it takes its natural height.
            int heightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(widthMeasureSpec, heightSpec);
            int height = content.getMeasuredHeight();
            // The menu is exactly menuWidth wide and as tall as the content.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu starts beyond the right edge and stays off-screen until the row is
            // translated.
            menuView.layout(width, 0, width + menuWidth, content.getMeasuredHeight());
        }
    }
}
