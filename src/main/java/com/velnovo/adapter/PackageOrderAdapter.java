/*
 * Lists tutoring packages for sale and asks for confirmation before a purchase. Each buy button
 * carries its row's map in its tag; onClick passes that map to confirm, which fills one reused
 * yes/no dialog with a prompt naming the package in red and shows it over the activity's window.
 * Choosing confirm starts PackageChargeActivity for result with request code 18, handing over the
 * whole package map.
 */
package com.velnovo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.activity.PackageChargeActivity;
import com.velnovo.view.MessageDialogYesNo;
import com.velnovo.view.MessageDialogYesNo.MessageDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageOrderAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Built on the first confirm and reused afterwards, so its text and listener are overwritten
	 * on each purchase attempt.
	 */
	MessageDialogYesNo dialogYesNo = null;

	class ViewHolder {
		TextView name;
		TextView subName;
		TextView price;
		TextView denomination;
		Button buyBtn;
	}

	private LayoutInflater inflater;
	private List<HashMap<String, String>> mList;
	private Activity mActivity;

	public PackageOrderAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		inflater = LayoutInflater.from(mActivity);
		mList = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * Replaces the contents instead of adding; null leaves the list empty.
	 */
	public void appendData(List<HashMap<String, String>> mList) {
		clear();
		if (mList != null) {
			this.mList.addAll(mList);
		}
	}

	public void clear() {
		if (this.mList != null) {
			this.mList.clear();
		}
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

			mView = inflater.inflate(R.layout.item_package_order, null);
			mHolder.name = (TextView) mView.findViewById(R.id.tv_name);
			mHolder.subName = (TextView) mView.findViewById(R.id.tv_sub_name);
			mHolder.price = (TextView) mView.findViewById(R.id.tv_price);
			mHolder.denomination = (TextView) mView
					.findViewById(R.id.tv_denomination);
			mHolder.buyBtn = (Button) mView.findViewById(R.id.btn_buy);

			// Applied once when a row is inflated; recycled views keep the struck-through list
			// price.
			mHolder.denomination.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中间划线

			mHolder.buyBtn.setOnClickListener(this); // 购买按钮
			mView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mView.getTag();
		}

		HashMap<String, String> op = mList.get(position);
		mHolder.name.setText(op.get("name"));
		// Subtitle puts the "tutoring_quantity" value into a fixed sentence about minutes of live
		// tutoring.
		mHolder.subName.setText(String.format("畅享实时答疑%1$s分钟", op.get("tutoring_quantity")));
		mHolder.price.setText(String.format("￥%s", op.get("sale_price")));
		mHolder.denomination.setText(String.format("￥%s", op.get("par_value")));

		// The row's own map, re-set on each bind, is what the click handler reads back.
		mHolder.buyBtn.setTag(op);
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy: // 购买按钮
			HashMap<String, String> op = (HashMap<String, String>) v.getTag();
			if (op != null) {
				confirm(op);
			}
			break;
		}
	}

	/**
	 * 确认购买
	 * 
	 * @param op 套餐对象
	 */
	private void confirm(final HashMap<String, String> op) {
		// Without an activity there is no window to anchor the dialog and no context to launch
		// from, so the tap is ignored.
		final Activity mA = this.mActivity;
		if (mA == null) {
			return;
		}
		if (dialogYesNo == null) {
			dialogYesNo = new MessageDialogYesNo(mA).build(null, "购买", "重新选择");
		}

		// 提示文本
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("请核对注册年级是否为真实年级,再购买(");

		// "name" must be non-null, since a SpannableString is built from it and its length spans
		// the red colour.
		String packageName = op.get("name");
		SpannableString ss = new SpannableString(packageName);
		ss.setSpan(
				new ForegroundColorSpan(mA.getResources().getColor(R.color.red)), 0,
				packageName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss);
		ssb.append(")答疑哦!");
		dialogYesNo.setContent(ssb);

		// 回调 触发
		dialogYesNo.setListener(new MessageDialogListener() {
			@Override
			public void confirm() {
				// 确定
				Intent opIntent = new Intent(mA, PackageChargeActivity.class);
				// HashMap is Serializable, so the map goes into the intent as a serializable
				// extra.
				opIntent.putExtra("package", op);
				// Request code 18 is the value the activity's onActivityResult receives for this
				// purchase.
				mA.startActivityForResult(opIntent, 18);
			}

			@Override
			public void cancel() {
				// 取消
			}
		});

		// Avoids showing it twice when it is already visible; the text and listener set above
		// still take effect.
		if (!dialogYesNo.isShowing()) {
			dialogYesNo.showAtLocation(mA.getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}

	}

}
