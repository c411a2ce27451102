package com.velnovo.view;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
// PLACEHOLDER
public class PullToRefreshDownView extends LinearLayout {
    public PullToRefreshDownView(Context c, AttributeSet a) { super(c, a); }
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {}
    public void onHeaderRefreshComplete() {}
    public interface OnHeaderRefreshListener { void onHeaderRefresh(PullToRefreshDownView view); }
}
