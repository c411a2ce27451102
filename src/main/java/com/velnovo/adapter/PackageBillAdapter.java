package com.velnovo.adapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import java.util.HashMap;
import java.util.List;
// PLACEHOLDER
public class PackageBillAdapter extends BaseAdapter {
    public PackageBillAdapter(Context c) {}
    public void appendData(List<HashMap<String, String>> list, boolean isFooter) {}
    @Override public int getCount() { return 0; }
    @Override public Object getItem(int p) { return null; }
    @Override public long getItemId(int p) { return p; }
    @Override public View getView(int p, View v, ViewGroup g) { return v; }
}
