/*
 * The parent's pull logic is extended through its hooks pullOf, drag, release and showHeader,
 * leaving its touch handling unchanged. pullOf first checks for an upward drag at the list's last
 * row and otherwise falls back to the parent's downward check. drag and release handle PULL_UP and
 * pass PULL_DOWN to the parent. The footer is added after inflation, so it sits below the list,
 * and moving the header's top margin shifts the whole column to reveal it. Both ends share
 * mRefreshing, so no new pull starts while either one is open.
 */
package com.velnovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * PullToRefreshDownView with a footer after the list as well: dragging up while the list shows its
 * last row pulls the footer in, and let go past its height OnFooterRefreshListener is asked once,
 * until onFooterRefreshComplete closes it. The header also shows the last update time.
 */
public class PullToRefreshView extends PullToRefreshDownView {
    private TextView mFooterView;
    private CharSequence mLastUpdated;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // newBar uses mBarHeight, which the parent constructor has already set, so the footer is
        // as tall as the header.
        mFooterView = newBar();
        mFooterView.setText("上拉加载更多");
        addView(mFooterView);
    }

    /**
     * This overload takes this class's own listener type and wraps it, so the callback receives a
     * PullToRefreshView. The parent's overload is still available too.
     */
    public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
        super.setOnHeaderRefreshListener(new PullToRefreshDownView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshDownView view) {
                listener.onHeaderRefresh(PullToRefreshView.this);
            }
        });
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        onHeaderRefreshComplete();
    }

    /**
     * The footer text is restored, then header completion clears mRefreshing and returns the
     * margin to -mBarHeight, which also pushes the footer out of view.
     */
    public void onFooterRefreshComplete() {
        mFooterView.setText("上拉加载更多");
        onHeaderRefreshComplete();
    }

    /** Shown under the header's label from its next change on. */
    public void setLastUpdated(CharSequence lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    @Override
    protected void showHeader(CharSequence label) {
        // The parent constructor calls this before any of this class's fields are set;
        // mLastUpdated is then null, so the plain label shows.
        super.showHeader(mLastUpdated == null ? label : label + "\n" + mLastUpdated);
    }

    @Override
    protected int pullOf(int dy) {
        View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
        // An empty list has no child and counts as being at the bottom, just as the parent counts
        // it as being at the top.
        boolean atBottom = last == null || mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                && last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
        // An upward drag past the touch slop at the bottom wins; otherwise the parent decides
        // between PULL_DOWN and 0.
        return dy < -mTouchSlop && atBottom ? PULL_UP : super.pullOf(dy);
    }

    @Override
    protected void drag(int pull, int dy) {
        if (pull == PULL_UP) {
            // dy is negative here. With mBarHeight 100 and dy -80, the margin becomes -180, which
            // lifts the list by 80 and brings 80px of the footer into view.
            setTopMargin(dy - mBarHeight);
            mFooterView.setText(-dy >= mBarHeight ? "松开加载" : "上拉加载更多");
        } else {
            super.drag(pull, dy);
        }
    }

    @Override
    protected void release(int pull, int dy) {
        if (pull == PULL_UP && -dy >= mBarHeight) {
            mRefreshing = true;
            // The header stays hidden at -mBarHeight, and one more bar height lifts the list far
            // enough to show the whole footer.
            setTopMargin(-2 * mBarHeight);
            mFooterView.setText("正在加载...");
            // Called once per release past the bar height, so the listener must be set before a
            // pull-up can reach that point.
            mOnFooterRefreshListener.onFooterRefresh(this);
        } else {
            super.release(pull, dy);
        }
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
