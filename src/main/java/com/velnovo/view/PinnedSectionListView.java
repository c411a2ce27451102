/*
 * After the rows are drawn, dispatchDraw finds the nearest pinned-type row at or above the first
 * visible position and draws a detached copy of it over the top. The next visible pinned row
 * pushes that copy up by as much as it overlaps it. pinnedView and pinnedPosition form a cache
 * that is rebuilt when the section or the width changes and cleared when a new adapter is set.
 * Only a PinnedSectionListAdapter gets this; other adapters draw as a plain ListView.
 */
package com.velnovo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the current section pinned at its top while the section's
 * rows scroll under it; the next section's header pushes it out.
 */
public class PinnedSectionListView extends ListView {
	private View pinnedView;
	private int pinnedPosition = -1;
	private GradientDrawable shadow;
	private final int shadowHeight;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The shadow is 8dp tall, for example 16px at density 2.
		shadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setShadowVisible(boolean visible) {
		// The gradient runs from translucent black at the header's bottom edge to transparent.
		// Null means no shadow is drawn.
		shadow = visible ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x50000000, 0x00000000 }) : null;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A cached view from the old adapter would stand for a different row, so the cache is
		// cleared and the next draw rebuilds it.
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = first;
		// The search walks back from the first visible row. With headers at 0 and 5 and the first
		// visible row at 7, section becomes 5. Rows above any header leave section at -1, and
		// nothing is pinned.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// pinnedView is null only while pinnedPosition is -1, and section is at least 0 here, so
		// the first test short-circuits before getWidth is read.
		if (section != pinnedPosition || pinnedView.getWidth() != width) {
			// Passing a null convertView gives a fresh view that is not shared with any on-screen
			// row.
			pinnedView = adapter.getView(section, null, this);
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		int height = pinnedView.getHeight();
		int translateY = 0;
		// The loop starts at child 1 because child 0 is the row under the pinned header. Only the
		// first later header is considered.
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(adapter, first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < height) {
					// With a header 60px tall and the next header's top at 45, translateY is -15,
					// so the pinned copy slides up 15px.
					translateY = top - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
		pinnedView.draw(canvas);
		if (shadow != null) {
			// The bounds are in the translated canvas, so the shadow sits just below the header
			// and moves with it.
			shadow.setBounds(0, height, width, height + shadowHeight);
			shadow.draw(canvas);
		}
		canvas.restore();
	}

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}
}
