/*
 * Base for list adapters whose rows live in mList, set by subclasses through setmList; appendData,
 * clear and remove edit that list in place and skip null data or a null list.
 */
package com.velnovo.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T1> extends BaseAdapter {

	protected List<T1> mList;

	public BaseListAdapter(Context mContext) {
	}

	public void setmList(List<T1> mList) {
		this.mList = mList;
	}

	public void appendData(List<T1> data) {
		if (data != null) {
			mList.addAll(data);
		}
	}

	public void clear() {
		if (mList != null) {
			mList.clear();
		}
	}

	public void remove(int position) {
		if (mList != null) {
			mList.remove(position);
		}
	}
}
