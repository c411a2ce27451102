/*
 * Shows records as rows of a list, each row filled from one string map: its remark, its used
 * minutes with a 分钟 unit, and its time. Rows arrive page by page through appendData, and recycled
 * row views keep their TextViews in a ViewHolder.
 */
package com.velnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 套餐消费记录: one row a record (remark, used minutes, time).
 */
public class PackageBillAdapter extends BaseListAdapter<HashMap<String, String>> {
	class ViewHolder {
		TextView remark;
		TextView used;
		TextView time;
	}

	private LayoutInflater inflater;

	public PackageBillAdapter(Context mContext) {
		super(mContext);
		inflater = LayoutInflater.from(mContext);
		setmList(new ArrayList<HashMap<String, String>>());
	}

	/**
	 * A footer load adds the next page's rows, a header load replaces the list with them; either
	 * way the list shows every row that arrived.
	 */
	public void appendData(List<HashMap<String, String>> list, boolean isFooter) {
		if (!isFooter) {
			clear();
		}
		appendData(list);
		// The list only picks up the changed rows after this notification.
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View mView, ViewGroup vg) {
		ViewHolder mHolder;

		// A new row view is inflated and its three TextViews are found once; a recycled view
		// brings them back through its tag.
		if (mView == null) {
			mHolder = new ViewHolder();
			mView = inflater.inflate(R.layout.item_package_bill, null);
			mHolder.remark = (TextView) mView.findViewById(R.id.tv_remark);
			mHolder.used = (TextView) mView.findViewById(R.id.tv_used);
			mHolder.time = (TextView) mView.findViewById(R.id.tv_time);
			mView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mView.getTag();
		}

		HashMap<String, String> op = mList.get(position);
		mHolder.remark.setText(op.get("remark"));
		// A missing used_tutoring_quantity shows as "null" before the unit, as string
		// concatenation gives.
		mHolder.used.setText(op.get("used_tutoring_quantity") + "分钟");
		mHolder.time.setText(op.get("tx_time"));
		return mView;
	}
}
