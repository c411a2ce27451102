/*
 * Lists a student's tutoring packages, one map per row, showing name, validity dates, remaining
 * and total minutes and a status badge. appendData replaces all rows and stores the student id
 * that the detail button later sends. Each row's detail view carries its package "id" in its tag,
 * and onClick reads it back to open PackageConsumeActivity with both ids.
 */
package com.velnovo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.activity.PackageConsumeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageAdapter extends BaseAdapter implements OnClickListener{
	class ViewHolder {
		TextView name;
		TextView subName;
		TextView activeTime;
		TextView expireTime;
		TextView availableQuantity;
		TextView quantity;
		ImageView status;
		View right;
		View detail;
	}
	
	private LayoutInflater inflater;
	private List<HashMap<String, String>> mList;
	/**
	 * Student id from the latest appendData call, forwarded to the consume screen.
	 */
	private String strStuId;

	public PackageAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		mList= new ArrayList<HashMap<String,String>>();
	}
	
	/**
	 * Clears first, so a call replaces the rows instead of adding to them; a null list leaves the
	 * adapter empty but still updates the student id.
	 */
	public void appendData(List<HashMap<String, String>> mList, String strstuid) {
		clear();
		if(mList != null) {
			this.mList.addAll(mList);
		}
		strStuId = strstuid;
	}
	
	public void clear() {
		if(this.mList != null) this.mList.clear();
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

		if (mView == null) {
			mHolder = new ViewHolder();

			mView = inflater.inflate(R.layout.item_package, null);
			mHolder.name = (TextView)mView.findViewById(R.id.tv_name);
			mHolder.subName = (TextView)mView.findViewById(R.id.tv_sub_name);
			mHolder.activeTime = (TextView)mView.findViewById(R.id.tv_active_time);
			mHolder.expireTime = (TextView)mView.findViewById(R.id.tv_expire_time);
			mHolder.availableQuantity = (TextView)mView.findViewById(R.id.tv_available_quantity);
			mHolder.quantity = (TextView)mView.findViewById(R.id.tv_quantity);
			mHolder.status = (ImageView)mView.findViewById(R.id.iv_status);
			mHolder.right = mView.findViewById(R.id.ll_right);
			mHolder.detail = mView.findViewById(R.id.ll_detail);
			
			// One shared listener serves every row; which package was tapped travels in the detail
			// view's tag set during binding.
			mHolder.detail.setOnClickListener(this); //明细按钮
			mView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mView.getTag();
		}

		HashMap<String, String> op = mList.get(position);
		mHolder.name.setText(op.get("description"));
		mHolder.subName.setText(op.get("description_text"));
		// Both string resources are format patterns, filled with the date strings taken from the
		// map.
		mHolder.activeTime.setText(String.format(vg.getResources().getString(R.string.package_active_time), op.get("start_date")));
		mHolder.expireTime.setText(String.format(vg.getResources().getString(R.string.package_expire_time), op.get("expiration_date")));
		mHolder.availableQuantity.setText(op.get("available_tutoring_quantity"));
		// Total is shown as "/N分钟", N being the "total_tutoring" value.
		mHolder.quantity.setText("/"+op.get("total_tutoring")+"分钟");
		// A "subscription_end" of "0" shows the expired badge and "2" the used-up badge, both with
		// a gray side panel; any other value keeps a transparent badge and the turquoise panel.
		// The key must be present, since equals is called on its value.
		int statusRes= android.R.color.transparent;
		int color= R.color.turquoise;
		if(op.get("subscription_end").equals("0")) {
			statusRes= R.drawable.ic_package_expired;   //过期
			color= R.color.gray_l;
		}else if(op.get("subscription_end").equals("2")) {
			statusRes=R.drawable.ic_package_exhaust;  //用完
			color= R.color.gray_l;
		}
		mHolder.status.setImageResource(statusRes);
		mHolder.right.setBackgroundColor(vg.getResources().getColor(color));

		// Reset on every bind, so a recycled view always refers to the package of the row it now
		// shows.
		mHolder.detail.setTag(op.get("id"));

		return mView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_detail: // 明细
			// A map without "id" leaves the tag null, and the click then does nothing.
			String id = (String)v.getTag();
			if(id!=null) {
				Intent opIntent= new Intent(v.getContext(), PackageConsumeActivity.class);
				opIntent.putExtra("package",id);
				opIntent.putExtra("stuid",strStuId);
				v.getContext().startActivity(opIntent);
			}
			break;

		}
	}

}
