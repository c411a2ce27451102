package com.velnovo.view;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
// PLACEHOLDER
public class PullToRefreshView extends LinearLayout {
    public PullToRefreshView(Context c, AttributeSet a) { super(c, a); }
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {}
    public void setOnFooterRefreshListener(OnFooterRefreshListener l) {}
    public void onHeaderRefreshComplete() {}
    public void onHeaderRefreshComplete(CharSequence lastUpdated) {}
    public void onFooterRefreshComplete() {}
    public void setLastUpdated(CharSequence lastUpdated) {}
    public interface OnHeaderRefreshListener { void onHeaderRefresh(PullToRefreshView view); }
    public interface OnFooterRefreshListener { void onFooterRefresh(PullToRefreshView view); }
}
