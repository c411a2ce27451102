/*
 * Shows purchasable cards in a grid, each labelled with its "card_sale_price" rounded to whole
 * yuan, and tracks one selected index in markPosition. setData replaces the list and resets the
 * selection to the first card, checked moves it, and getChecked reads the selected map back.
 * calculatorH sizes the GridView so every row fits.
 */
package com.velnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.velnovo.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BalanceCardAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HashMap<String, String>> mList;
	/**
	 * Index of the highlighted card; getView marks only the row at this index as selected.
	 */
	private int markPosition = 0;

	public BalanceCardAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		mList = new ArrayList<HashMap<String, String>>();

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

	@Override
	public View getView(int position, View mView, ViewGroup vg) {
		TextView tv_txt;

		if (mView == null) {
			mView = inflater.inflate(R.layout.item_balance_card, null);
			tv_txt = (TextView) mView.findViewById(R.id.tv_txt);
			mView.setTag(tv_txt);
		} else {
			tv_txt = (TextView) mView.getTag();
		}
		HashMap<String, String> bean = mList.get(position);
		tv_txt.setText(String.format("%1$.0f元", Float.parseFloat(bean.get("card_sale_price"))));
		tv_txt.setSelected(this.markPosition == position);
		return mView;
	}

	/**
	 * Only stores the index; nothing is redrawn here.
	 */
	public void checked(int position) {
		markPosition = position;
	}

	public void setData(List<HashMap<String, String>> list) {
		markPosition = 0;
		if (list == null) {
			mList.clear();
		} else {
			mList = list;
		}
	}

	public HashMap<String, String> getChecked() {
		// Returns null for an empty list, otherwise the map at the stored index.
		return (mList.size() == 0 ? null : mList.get(markPosition));
	}

	/**
	 * Assumes two columns: rows = ceil(count/2), and height = rows × (48dp item + 16dp gap) +
	 * 16dp; 5 cards give 3 rows, so 3 × 64dp + 16dp = 208dp, converted to pixels.
	 */
	public void calculatorH(GridView mGridView, Context mContext) {
		int count = getCount();
		int item_H = DensityUtil.dip2px(mContext, 48);
		int item_m = DensityUtil.dip2px(mContext, 16);
		int line = count / 2;
		line = line + (count % 2 == 0 ? 0 : 1);
		int h = (item_H + item_m) * line + item_m;
		mGridView.getLayoutParams().height = h;

	}
}
