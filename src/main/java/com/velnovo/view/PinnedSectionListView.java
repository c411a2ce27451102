package com.velnovo.view;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;
// PLACEHOLDER
public class PinnedSectionListView extends ListView {
    public PinnedSectionListView(Context c, AttributeSet a) { super(c, a); }
    public void setShadowVisible(boolean visible) {}
    public interface PinnedSectionListAdapter extends ListAdapter { boolean isItemViewTypePinned(int viewType); }
}
