/*
 * Shows a list of after-sales service centres, grouped under pinned section headers, that is
 * fetched from the server once when the screen opens. onCreate sets the layout, wires the title
 * and list, then calls getCityData, which sends a signed GET request. On success the parsed Parent
 * list gets its own ServiceCenterAdapter. Tapping serivce_re opens FgChoiceCityDialog with that
 * list and the adapter's position list. The dialog's callback scrolls the list to the chosen row,
 * so the shortcut only works after a load has set the adapter.
 */
package com.velnovo.kxpadparent.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovo.adapter.ServiceCenterAdapter;
import com.velnovo.databean.Parent;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog.FgChoiceCityDialog;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.kxpadparent.netparse.parse.CityListParse;
import com.velnovo.util.AlertUtil;
import com.velnovo.util.MD5Util;
import com.velnovo.view.PinnedSectionListView;
import com.velnovo.xbase.BaseFragmentActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActServiceCenter extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Replaced by the parser's list in onSuccess. The cast when opening the dialog needs the
	 * object at runtime to be an ArrayList whose elements are Parcelable.
	 */
	private List<Parent> list_parent = new ArrayList<Parent>();
	/**
	 * Stays null until a response parses into at least one entry; onClick treats null as "nothing
	 * loaded yet".
	 */
	private ServiceCenterAdapter adapter;
	private PinnedSectionListView listView;
	private RelativeLayout serivce_re;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_center);
		initTitle();
		initView();
		getCityData();
	}

	private void initTitle() {
		TextView title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText("全国售后服务中心");
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		serivce_re = (RelativeLayout) findViewById(R.id.serivce_re);
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		// Turns on the shadow under the pinned section header.
		listView.setShadowVisible(true);

		serivce_re.setOnClickListener(this);
	}

	/**
	 * Empties the current list, then requests the service list; the result arrives later in one of
	 * the handler callbacks.
	 */
	private void getCityData() {
		if (list_parent != null) {
			list_parent.clear();
		}
		// The signature value is appended as the last path segment of the request URL rather than
		// sent as a parameter.
		String signValue = MD5Util.MD5MD5EncodeNoPhone(mContext);
		final String url = "http://api.learnpad.example/ParentClient/service_list/" + signValue;
		Log.d("TAG", url);
		NetRestClient
				.Instance()
				.client
				.get(url,
						new TextHttpResponseHandler("UTF-8") {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// A failure body is shown only when it parses as JSON, using its
								// "msg" field; other bodies only print a stack trace.
								if (responseString != null) {
									try {
										JSONObject object = new JSONObject(
												responseString);
										AlertUtil.showToast(mContext,
												object.optString("msg"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								// Assigns the parser's list, so the clear() above only affects the
								// list held until this point.
								list_parent = new CityListParse()
										.parser(responseString);
								if (list_parent.size() > 0
										&& list_parent != null) {
									adapter = new ServiceCenterAdapter(mContext,
											R.layout.service_center_list_item,
											list_parent,getSupportFragmentManager());

								}
								// When the parsed list is empty, the adapter from any earlier load
								// (null on first load) is set again.
								listView.setAdapter(adapter);
							}
						});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serivce_re: {
			if (adapter == null) { // the list has not come
				break;
			}
			FgChoiceCityDialog fgChoiceCityDialog = FgChoiceCityDialog
					.newInstance();
			Bundle args = new Bundle();
			// The dialog gets the entries and the adapter's position list together.
			args.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) list_parent);
			args.putIntegerArrayList("pos", (ArrayList<Integer>)adapter.list);
			fgChoiceCityDialog.setArguments(args);
			fgChoiceCityDialog.setCallback(new FgChoiceCityDialog.onListItemListener() {
				
				@Override
				public void onClick(int position) {
					// The dialog's position is used directly as a row index of listView.
					listView.setSelection(position);
				}
			});
			fgChoiceCityDialog.show(getSupportFragmentManager(),
					"fgChoiceCityDialog");
		}
			break;

		default:
			break;
		}

	}

}
