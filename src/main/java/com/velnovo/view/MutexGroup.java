package com.velnovo.view;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
// PLACEHOLDER
public class MutexGroup extends LinearLayout {
    public MutexGroup(Context c, AttributeSet a) { super(c, a); }
    public void check(int id) {}
    public int getCheckedRadioButtonId() { return -1; }
    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {}
    public interface OnCheckedChangeListener { void onCheckedChanged(MutexGroup group, int checkedId); }
}
