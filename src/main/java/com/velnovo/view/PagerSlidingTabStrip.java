package com.velnovo.view;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
// PLACEHOLDER
public class PagerSlidingTabStrip extends HorizontalScrollView {
    public PagerSlidingTabStrip(Context c, AttributeSet a) { super(c, a); }
    public void setViewPager(ViewPager pager) {}
}
