package com.velnovo.adapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
// PLACEHOLDER
public class FgPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;
    public FgPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<HashMap<String, String>> titles) { super(fm); this.fragments = fragments; }
    @Override public Fragment getItem(int position) { return fragments.get(position); }
    @Override public int getCount() { return fragments.size(); }
}
