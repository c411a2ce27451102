package com.velnovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovo.util.DensityUtil;

/**
 * A vertical layout around one AdapterView, with a header above it that a negative top margin
 * hides. Dragging the list down while it is at its top pulls the header in; let go past the
 * header's height, the header stays open and OnHeaderRefreshListener is asked once, until
 * onHeaderRefreshComplete closes it.
 */
public class PullToRefreshDownView extends LinearLayout {
    protected static final int PULL_DOWN = 1, PULL_UP = -1;

    protected final int mBarHeight;
    protected AdapterView<?> mAdapterView;
    protected final int mTouchSlop;
    protected boolean mRefreshing;
    private final TextView mHeaderView;
    private int mDownY, mPull;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public PullToRefreshDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBarHeight = DensityUtil.dip2px(context, 50);
        mHeaderView = newBar();
        // The children of the layout file are added after this one.
        addView(mHeaderView, 0);
        setTopMargin(-mBarHeight);
        showHeader("下拉刷新");
    }

    protected TextView newBar() {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView) {
                mAdapterView = (AdapterView<?>) getChildAt(i);
            }
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void onHeaderRefreshComplete() {
        mRefreshing = false;
        setTopMargin(-mBarHeight);
        showHeader("下拉刷新");
    }

    protected void showHeader(CharSequence label) {
        mHeaderView.setText(label);
    }

    /** Moves the header, and with it everything below it: the list and a footer after it. */
    protected void setTopMargin(int topMargin) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = topMargin;
        mHeaderView.setLayoutParams(lp);
    }

    /** Which way a drag of dy pulls: down when the list shows its first row from the top. */
    protected int pullOf(int dy) {
        View first = mAdapterView.getChildAt(0);
        boolean atTop = first == null
                || mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop();
        return dy > mTouchSlop && atTop ? PULL_DOWN : 0;
    }

    protected void drag(int pull, int dy) {
        setTopMargin(dy - mBarHeight);
        showHeader(dy >= mBarHeight ? "松开刷新" : "下拉刷新");
    }

    protected void release(int pull, int dy) {
        if (pull == PULL_DOWN && dy >= mBarHeight) {
            mRefreshing = true;
            setTopMargin(0);
            showHeader("正在刷新...");
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        } else {
            setTopMargin(-mBarHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = (int) e.getY();
            mPull = 0;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
            mPull = pullOf((int) e.getY() - mDownY);
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int dy = (int) e.getY() - mDownY;
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Reached without onInterceptTouchEvent when no child took the touch.
                if (mPull == 0 && !mRefreshing) {
                    mPull = pullOf(dy);
                }
                if (mPull != 0) {
                    drag(mPull, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPull != 0) {
                    release(mPull, dy);
                }
                mPull = 0;
                break;
        }
        return true;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshDownView view);
    }
}
