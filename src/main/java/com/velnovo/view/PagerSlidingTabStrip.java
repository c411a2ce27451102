/*
 * setViewPager rebuilds one equal-width TextView per adapter page inside a single horizontal
 * LinearLayout. A click on a tab sets the pager's current item, and a page-change listener
 * re-marks the tabs. markTab is the only place tab state is set: it runs once at setup for the
 * current page and again on every page selection. Tabs follow the adapter's count at the time of
 * the call, so a change in the number of pages needs another setViewPager call.
 */
package com.velnovo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;

/**
 * A row of tabs over a ViewPager: each tab shows its page's title, a tap shows that page, and the
 * shown page's tab is selected and coloured.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the strip's width, so the weighted tabs below
        // share that width instead of the container shrinking to its content.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager pager) {
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the strip evenly: with 4 pages, each tab gets a
            // quarter.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        markTab(pager.getCurrentItem());
    }

    private void markTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            // Colour and selected state are set together on every tab, so a tab that was shown
            // before loses both.
            tab.setTextColor(getResources().getColor(i == position ? R.color.title_bg : R.color.black_l));
        }
    }
}
