/*
 * Adds pull-down refresh and pull-up load-more around one content child in a vertical
 * LinearLayout. The header sits first with a negative top margin equal to its height, and the
 * footer is appended after the inflated children. Every movement changes that one header margin:
 * raising it toward zero reveals the header, and lowering it below minus the header height pushes
 * the content up and reveals the footer. onInterceptTouchEvent takes over a drag once canPull
 * allows it, onTouchEvent tracks it, and release either starts a refresh or snaps back. After a
 * refresh or load starts, the caller must call the matching complete method, because pulls are
 * refused while a state is REFRESHING.
 */
package com.tg.chainstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tg.chainstore.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载的容器：包住一个内容视图（ScrollView、ListView 等）。
 * 内容在顶部时下拉出现头部，拉过头部高度后松开即刷新；内容在底部时上拉出现底部，同理加载更多。
 * 头部通过上边距隐藏在容器之外。
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * These states are shared by header and footer; REFRESHING blocks new pulls until the matching
     * complete call.
     */
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    /**
     * Pull directions are kept in pullState; 0 means no direction is decided yet.
     */
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private View headerView;
    private View footerView;
    private ImageView headerImage;
    private ProgressBar headerProgress;
    private TextView headerText;
    private TextView headerUpdateText;
    private ImageView footerImage;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * Each height is measured once, when its view is added, and sets the hidden margin and the
     * release thresholds.
     */
    private int headerHeight;
    private int footerHeight;
    private int headerState = PULL_TO_REFRESH;
    private int footerState = PULL_TO_REFRESH;
    private int pullState;
    private boolean footerVisible = true;
    /**
     * The last raw (screen) Y seen, used to get the delta between events.
     */
    private int lastY;
    private final int touchSlop;
    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterRefreshListener footerRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        headerImage = (ImageView) headerView.findViewById(R.id.ptrf_iv_image);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.ptrf_pb_progress);
        headerText = (TextView) headerView.findViewById(R.id.ptrf_tv_loading);
        headerUpdateText = (TextView) headerView.findViewById(R.id.ptrf_tv_lastest_update_count);
        headerText.setText("下拉刷新");
        footerView = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
        footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
        footerText = (TextView) footerView.findViewById(R.id.ptrf_tv_tip);
        footerText.setText("上拉加载更多");

        // Measured unconstrained before any layout so its natural height is known for the hiding
        // margin.
        headerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative margin equal to the height puts the header just above the visible area.
        params.topMargin = -headerHeight;
        addView(headerView, 0, params);
    }

    @Override
    protected void onFinishInflate() {
        // The footer is added here, after the XML children, so it ends up after the content view.
        super.onFinishInflate();
        footerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        footerHeight = footerView.getMeasuredHeight();
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerRefreshListener = listener;
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        // GONE also removes the footer's space, and upward pulls are refused while it is hidden.
        footerView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 进入刷新状态并回调 onHeaderRefresh
     */
    public void headerRefreshing() {
        headerState = REFRESHING;
        // Margin 0 keeps the header fully visible while refreshing. This can also start a refresh
        // from code, and the listener runs synchronously here.
        setHeaderTopMargin(0);
        headerImage.setVisibility(GONE);
        headerProgress.setVisibility(VISIBLE);
        headerText.setText("正在刷新...");
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    /**
     * 刷新结束：收起头部并记下更新时间
     */
    public void onHeaderRefreshComplete() {
        // Hides the header again and resets its state so new pulls are accepted.
        setHeaderTopMargin(-headerHeight);
        headerImage.setVisibility(VISIBLE);
        headerImage.setRotation(0);
        headerProgress.setVisibility(GONE);
        headerText.setText("下拉刷新");
        // The timestamp shows month-day hour:minute in the default locale.
        headerUpdateText.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        headerUpdateText.setVisibility(VISIBLE);
        headerState = PULL_TO_REFRESH;
    }

    /**
     * 加载结束：收起底部
     */
    public void onFooterRefreshComplete() {
        // Restoring the header's hidden margin also brings the content back down over the footer.
        setHeaderTopMargin(-headerHeight);
        footerImage.setVisibility(VISIBLE);
        footerImage.setRotation(0);
        footerProgress.setVisibility(GONE);
        footerText.setText("上拉加载更多");
        footerState = PULL_TO_REFRESH;
    }

    private void footerRefreshing() {
        footerState = REFRESHING;
        // A margin of minus the header and footer heights shifts everything up just enough to keep
        // the footer shown.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerImage.setVisibility(GONE);
        footerProgress.setVisibility(VISIBLE);
        footerText.setText("正在加载...");
        footerRefreshListener.onFooterRefresh(this);
    }

    private View getContentView() {
        // The content is child 1 only once header, content and footer are all present; otherwise
        // null, which canPull treats as content that cannot scroll.
        return getChildCount() > 2 ? getChildAt(1) : null;
    }

    /**
     * Records the direction in pullState whatever it returns. A downward pull is allowed when the
     * content cannot scroll further up; an upward pull also needs the footer visible and a footer
     * listener.
     */
    private boolean canPull(int deltaY) {
        if (headerState == REFRESHING || footerState == REFRESHING) {
            return false;
        }
        View content = getContentView();
        if (deltaY > 0) {
            pullState = PULL_DOWN;
            return content == null || !content.canScrollVertically(-1);
        }
        pullState = PULL_UP;
        return footerVisible && footerRefreshListener != null
                && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                // Each gesture starts without a direction.
                pullState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - lastY;
                // Moves within the touch slop stay with the content, so taps and small scrolls are
                // not taken over.
                if (Math.abs(deltaY) > touchSlop && canPull(deltaY)) {
                    // Reset so the first delta in onTouchEvent is measured from the point of
                    // takeover.
                    lastY = y;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down; returning true keeps the following
                // moves coming here.
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - lastY;
                lastY = y;
                // While the direction is still open, a move that is zero or not allowed is
                // consumed without moving anything.
                if (pullState == 0 && (deltaY == 0 || !canPull(deltaY))) {
                    return true;
                }
                // Halving the delta adds resistance: a 40px finger move shifts the margin by 20px.
                int margin = getHeaderTopMargin() + deltaY / 2;
                if (pullState == PULL_DOWN) {
                    // Clamped so that pulling back up stops at fully hidden. E.g. with a 100px
                    // header, dragging 240px down from -100 gives -100 + 120 = 20, which is at
                    // least 0, so release will refresh.
                    margin = Math.max(margin, -headerHeight);
                    setHeaderTopMargin(margin);
                    headerState = margin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    headerText.setText(margin >= 0 ? "松开后刷新" : "下拉刷新");
                    headerImage.setRotation(margin >= 0 ? 180 : 0);
                } else if (pullState == PULL_UP) {
                    // Clamped so the header never shows while pulling up. With a 100px header and
                    // an 80px footer, release loads once the margin reaches -180.
                    margin = Math.min(margin, -headerHeight);
                    setHeaderTopMargin(margin);
                    boolean ready = -margin >= headerHeight + footerHeight;
                    footerState = ready ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    footerText.setText(ready ? "松开后加载" : "上拉加载更多");
                    footerImage.setRotation(ready ? 180 : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release past the threshold starts the refresh or load; otherwise the header
                // margin snaps back to hidden.
                if (pullState == PULL_DOWN) {
                    if (headerState == RELEASE_TO_REFRESH) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullState == PULL_UP) {
                    if (footerState == RELEASE_TO_REFRESH) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                pullState = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    /**
     * setLayoutParams requests a new layout, which applies the changed margin.
     */
    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
    }
}
