/* Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A FrameLayout around one scrolling child. Pulling the child down past its top starts a refresh,
 * pulling it up past its end starts a load-more (autoRefresh() and autoLoadMore() do the same from
 * code); the listener is called once and the layout stays refreshing / loading until
 * finishRefresh() / finishLoadMore() is called.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableFooterTranslationContent = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;

    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private int dragDirection; // 1 pulling down (refresh), -1 pulling up (load more), 0 none

    // A Handler rather than View.post: delayed finishes must run even while the layout is detached.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endRefresh = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
        }
    };
    private final Runnable endLoadMore = new Runnable() {
        @Override
        public void run() {
            loading = false;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Whether the content moves with the footer while loading more; kept, this layout has no footer view. */
    public SmartRefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        enableFooterTranslationContent = enabled;
        return this;
    }

    /** Starts a refresh as if the user had pulled down; false if refresh is disabled or busy. */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loading) return false;
        refreshing = true;
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    /** Starts a load-more as if the user had pulled up; false if disabled, busy or out of data. */
    public boolean autoLoadMore() {
        if (!enableLoadMore || noMoreData || refreshing || loading) return false;
        loading = true;
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        handler.removeCallbacks(endRefresh);
        if (delayed <= 0) endRefresh.run();
        else handler.postDelayed(endRefresh, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        handler.removeCallbacks(endLoadMore);
        if (delayed <= 0) endLoadMore.run();
        else handler.postDelayed(endLoadMore, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(0);
        noMoreData = true;
        return this;
    }

    @Override
    public SmartRefreshLayout resetNoMoreData() {
        noMoreData = false;
        return this;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public boolean isEnableFooterTranslationContent() {
        return enableFooterTranslationContent;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection != 0 || refreshing || loading) break;
                float dy = ev.getY() - downY;
                View content = content();
                if (dy > touchSlop && enableRefresh
                        && (content == null || !content.canScrollVertically(-1))) {
                    dragDirection = 1;
                } else if (dy < -touchSlop && enableLoadMore && !noMoreData
                        && (content == null || !content.canScrollVertically(1))) {
                    dragDirection = -1;
                }
                break;
            default:
                break;
        }
        return dragDirection != 0 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragDirection == 0) return super.onTouchEvent(ev);
        float pulled = (ev.getY() - downY) / 2;
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (content != null) {
                    float max = triggerDistance * 1.5f;
                    content.setTranslationY(dragDirection > 0
                            ? Math.max(0, Math.min(pulled, max)) : Math.min(0, Math.max(pulled, -max)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) content.animate().translationY(0).setDuration(200).start();
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(pulled) >= triggerDistance;
                int direction = dragDirection;
                dragDirection = 0;
                if (release) {
                    if (direction > 0) autoRefresh();
                    else autoLoadMore();
                }
                return true;
            default:
                return true;
        }
    }
}
