/*
 * Gives callers one scrolling API over two platform classes: getScroller returns an
 * OverScroller-backed proxy on Gingerbread and later, and a plain Scroller-backed one on older
 * versions. Each subclass passes every call unchanged to its wrapped scroller. Callers start
 * motion with fling. Then, on each frame, they call computeScrollOffset and read getCurrX/getCurrY
 * while it returns true. forceFinished stops the motion early.
 */
package com.tg.chainstore.view.zoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * 滚动辅助类
 */
@SuppressWarnings("deprecation")
public abstract class ScrollerProxy {

    /**
     * The version check runs on every call, so each call builds a new, independent scroller;
     * callers keep the returned object for the whole fling.
     */
    public static ScrollerProxy getScroller(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return new LegacyScrollerProxy(context);
        else
            return new OverScrollerProxy(context);
    }

    /**
     * Advances the animation to the current time and returns false once it has finished, so
     * positions read after that are the final ones.
     */
    public abstract boolean computeScrollOffset();

    /**
     * The min/max values bound where the fling may stop; overX and overY give how far past those
     * bounds the OverScroller variant may travel.
     */
    public abstract void fling(int startX, int startY, int velocityX,
                               int velocityY, int minX, int maxX, int minY, int maxY,
                               int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static final class OverScrollerProxy extends ScrollerProxy {

        private OverScroller scroller;

        public OverScrollerProxy(Context context) {
            scroller = new OverScroller(context);
        }

        @Override
        public final boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public final void fling(int startX, int startY, int velocityX,
                                int velocityY, int minX, int maxX, int minY, int maxY,
                                int overX, int overY) {
            scroller.fling(startX, startY, velocityX, velocityY, minX,
                    maxX, minY, maxY, overX, overY);
        }

        @Override
        public final void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        }

        @Override
        public final int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public final int getCurrY() {
            return scroller.getCurrY();
        }

    }

    /**
     * Used only below Gingerbread, where OverScroller is not available.
     */
    private static final class LegacyScrollerProxy extends ScrollerProxy {
        private Scroller scroller;

        public LegacyScrollerProxy(Context context) {
            scroller = new Scroller(context);
        }

        @Override
        public final boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        // Scroller 不支持越界距离，overX/overY 被忽略
        @Override
        public final void fling(int startX, int startY, int velocityX,
                                int velocityY, int minX, int maxX, int minY, int maxY,
                                int overX, int overY) {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public final void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        }

        @Override
        public final int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public final int getCurrY() {
            return scroller.getCurrY();
        }

    }

}
