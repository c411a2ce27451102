/*
 * Supplies a ViewPager's pages from a fixed list of fragments, and their tab titles from a
 * parallel list of maps, matched by position.
 */
package com.velnovo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pages of a ViewPager, each titled by the "name" of the map at its position.
 */
public class FgPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private List<HashMap<String, String>> titles;

    public FgPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<HashMap<String, String>> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone, so titles needs at least one map per
        // fragment, or getPageTitle fails for the pages past its end.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).get("name");
    }
}
