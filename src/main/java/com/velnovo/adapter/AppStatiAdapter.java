/*
 * Lists per-app usage statistics. Each row is a map: its "module" value fills the name, and its
 * "duration" value, a count of seconds, becomes a day/hour/minute label. Rows live in the base
 * class's mList, created empty here and changed through the base class's append, clear and remove
 * methods. Inflated rows are reused through a ViewHolder kept in the view's tag, and each row's
 * colour swatch is chosen by its position.
 */
package com.velnovo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class AppStatiAdapter extends BaseListAdapter<HashMap<String, String>> implements OnClickListener {

	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private DisplayImageOptions options;
	@SuppressWarnings("unused")
	private Context mContext;

	/**
	 * Registers a new empty list through setmList, so getCount returns 0 until data is appended.
	 */
	public AppStatiAdapter(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		mList = new ArrayList<HashMap<String, String>>();
		setmList(mList);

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
	public void onClick(View v) {
	}

	/**
	 * Caches the three child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView tv_app_color, tv_app_name, tv_app_time;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ViewHolder mHolder;
		if (mView == null) {
			mHolder = new ViewHolder();
			mView = inflater.inflate(R.layout.item_app_sta, null);

			mHolder.tv_app_color = (TextView) mView
					.findViewById(R.id.tv_app_color);
			mHolder.tv_app_name = (TextView) mView
					.findViewById(R.id.tv_app_name);
			mHolder.tv_app_time = (TextView) mView
					.findViewById(R.id.tv_app_time);

			mView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mView.getTag();
		}

		// Positions 0 to 4 and 6 each get their own swatch colour; position 5 and every position
		// past 6 end on the cir6 colour.
		switch (position) {
		case 0:
			mHolder.tv_app_color.setBackgroundResource(R.color.cir0);
			break;
		case 1:
			mHolder.tv_app_color.setBackgroundResource(R.color.cir1);
			break;
		case 2:
			mHolder.tv_app_color.setBackgroundResource(R.color.cir2);
			break;
		case 3:
			mHolder.tv_app_color.setBackgroundResource(R.color.cir3);
			break;
		case 4:
			mHolder.tv_app_color.setBackgroundResource(R.color.cir4);
			break;
		case 6:
			mHolder.tv_app_color.setBackgroundResource(R.color.cir6);
			break;
		case 5:
			mHolder.tv_app_color.setBackgroundResource(R.color.cir6);
		default:
			mHolder.tv_app_color.setBackgroundResource(R.color.cir6);
		}

		mHolder.tv_app_name.setText(mList.get(position).get("module"));
		mHolder.tv_app_time.setText(parseTime2Dhm(mList.get(position).get(
				"duration")));
		return mView;
	}

	/**
	 * Splits a seconds count into whole days, hours and minutes, drops leftover seconds and any
	 * zero unit; "90061" gives 1天1小时1分钟, while "59" gives the fixed less-than-a-minute text.
	 */
	private String parseTime2Dhm(String time) {
		// Integer.valueOf throws NumberFormatException unless the string is a decimal integer.
		int nTime = Integer.valueOf(time);
		int day, hour, min;
		day = nTime / (3600 * 24);
		hour = (nTime % (3600 * 24)) / 3600;
		min = ((nTime % (3600 * 24)) % 3600) / 60;
		String strRet = "";
		if (day > 0) {
			strRet += day + "天";
		}

		if (hour > 0) {
			strRet += hour + "小时";
		}
		
		if (min > 0) {
			strRet += min + "分钟";
		}
		
		if (strRet.equals("")) {
			strRet = "少于一分钟";
		}
		return strRet;
	}
}
