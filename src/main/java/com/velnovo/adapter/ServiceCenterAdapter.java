/*
 * Flattens a list of Parent groups into one row list in which each group adds a pinned section
 * header row followed by one row per Child, for a PinnedSectionListView. generateDataset builds
 * those rows once, from the constructor, and getView then styles each recycled row by its type,
 * hiding the phone controls on headers. Tapping a row's phone icon stores the first listed number
 * in the shared phoneNum field and shows a confirmation dialog. The dialog's callback then places
 * the call with whatever that field holds at that moment.
 */
package com.velnovo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovo.databean.Child;
import com.velnovo.databean.Item;
import com.velnovo.databean.Parent;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog.DialPhonedDialogFragment;
import com.velnovo.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ServiceCenterAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;
	private int resource;
	private List<Parent> list_parent = new ArrayList<Parent>();
	/**
	 * Holds the list position of every section header row, in section order, and is filled by
	 * generateDataset; for example, groups with 2 and 1 children give [0, 3].
	 */
	public List<Integer> list = new ArrayList<Integer>();
	/**
	 * Written by the icon click handler and read later by the dial callback, so the call uses the
	 * number from the most recently tapped icon.
	 */
	private String phoneNum = "";
	private FragmentManager fragmentManager;

	public ServiceCenterAdapter(Context context, int resource, List<Parent> list_parent, FragmentManager fragmentManager) {
		super(context, resource);
		this.context = context;
		this.resource = resource;
		this.list_parent = list_parent;
		this.fragmentManager = fragmentManager;
		// Rows must exist before the list asks for them; calling generateDataset a second time
		// would append a second copy, because nothing clears the adapter or list first.
		generateDataset();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated, and recycled rows reuse the
		// holder kept in the tag. That is why both branches below reset padding, colour, size and
		// visibility rather than relying on the view's earlier state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(resource, null);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			holder.address = (TextView) convertView.findViewById(R.id.address_tv);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_tv);
			holder.ic_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
			holder.line = convertView.findViewById(R.id.serivce_line);
			holder.line1 = convertView.findViewById(R.id.serivce_line1);
			holder.line3 = convertView.findViewById(R.id.serivce_line3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Item item = getItem(position);
		if (item.type == Item.SECTION) {
			holder.address.setText(item.text);
			holder.address.setTextColor(context.getResources().getColor(R.color.black));
			holder.address.setTextSize(19.0f);
			setViewsVisibility(holder, View.GONE);
			// Every header except the first gets 20 pixels of top padding, which separates it from
			// the previous group's last row.
			if (item.sectionPosition != 0) {
				convertView.setPadding(0, 20, 0, 0);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
		} else if (item.type == Item.ITEM) {
			convertView.setPadding(0, 0, 0, 0);
			holder.address.setTextColor(context.getResources().getColor(R.color.black_l));
			holder.address.setTextSize(17.0f);
			holder.address.setText(item.text);
			holder.phone.setText("电话:" + item.text1);

			setViewsVisibility(holder, View.VISIBLE);
			// The listener is set again on each bind so that it captures this row's item and not
			// the item of a row the view was previously recycled from.
			holder.ic_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// only the first of several numbers separated by "/" is dialed
					if (item.text1.contains("/")) {
						String[] num = item.text1.split("/");
						phoneNum = num[0];
					} else {
						phoneNum = item.text1;
					}
					// An empty number shows no dialog; for example "/123" splits to ["", "123"],
					// leaving phoneNum empty.
					if (!phoneNum.equals("")) {
						DialPhonedDialogFragment dp = DialPhonedDialogFragment.newInstance();
						Bundle bundle = new Bundle();
						bundle.putString("phone", phoneNum);
						dp.setArguments(bundle);
						dp.setCallback(new DialPhonedDialogFragment.SelectType() {
							@Override
							public void dialPhone() {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
								context.startActivity(intent);
							}
						});
						dp.show(fragmentManager, "DialPhonedDialogFragment");
					}
				}
			});

		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Item.type values must fall in the range 0 to 1 so that the ListView recycles each row
		// into a view built for the same type.
		return 2 ;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	/**
	 * Gives each row a running listPosition across all groups and a sectionPosition equal to its
	 * group index. For a group A with two children and a group B with one, A's header is at 0, its
	 * children at 1 and 2, B's header at 3 with sectionPosition 1, and B's child at 4.
	 */
	public void generateDataset() {
		int sectionPosition = 0, listPosition = 0;
		for (int i = 0; i < list_parent.size(); i++) {
			final Item section = new Item(Item.SECTION, list_parent.get(i).getName(), "");
			section.sectionPosition = sectionPosition;
			section.listPosition = listPosition++;
			add(section);
			list.add(section.listPosition);
			for (int j = 0; j < list_parent.get(i).getItem().size(); j++) {
				Child c = list_parent.get(i).getItem().get(j);
				final Item item = new Item(Item.ITEM, c.getAddress(), c.getPhone());
				item.sectionPosition = sectionPosition;
				item.listPosition = listPosition++;
				add(item);
			}
			sectionPosition++;
		}
	}

	private void setViewsVisibility(ViewHolder holder, int visibility) {
		holder.ic_phone.setVisibility(visibility);
		holder.phone.setVisibility(visibility);
		holder.line.setVisibility(visibility);
		holder.line1.setVisibility(visibility);
		// line3 is the inverse of the other views: it is shown on header rows and hidden on item
		// rows.
		if (visibility == View.VISIBLE) {
			holder.line3.setVisibility(View.GONE);
		} else {
			holder.line3.setVisibility(View.VISIBLE);
		}
	}

	class ViewHolder {
		LinearLayout linear;
		TextView address;
		TextView phone;
		ImageView ic_phone;
		View line;
		View line1;
		View line3;
	}
}
