/*
 * Lists the apps on a child's pad with icon, name and a lock toggle icon, built from AppLock items
 * in the base class's mList. Each icon is loaded through the shared ImageLoader from a URL built
 * from the app's module name. Tapping the lock icon calls the registered OnLockListener with the
 * row's position; the adapter itself never changes the item's status.
 */
package com.velnovo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovo.databean.AppLock;
import com.velnovo.kxpadparent.R;
import com.velnovo.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class PadAppAdapter extends BaseListAdapter<AppLock> implements
		OnClickListener {

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	public OnLockListener listener;

	public PadAppAdapter(Context mContext) {
		super(mContext);
		inflater = LayoutInflater.from(mContext);
		mList = new ArrayList<AppLock>();
		setmList(mList);
		// Options: 16-bit RGB_565 bitmaps, memory and disk caching, a default avatar for an empty
		// URI or a failed load, and corners rounded by 5 pixels.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.mipmap.default_avatar_s)
				.showImageOnFail(R.mipmap.default_avatar_s).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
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

	class ViewHolder {
		CircleImageView iv_app_img;
		TextView tv_app_name;
		ImageView iv_app_lock;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View getView(final int position, View mView, ViewGroup parent) {

		ViewHolder mHolder;
		if (mView == null) {
			mHolder = new ViewHolder();
			mView = inflater.inflate(R.layout.item_pad_app, null);

			mHolder.iv_app_img = (CircleImageView) mView
					.findViewById(R.id.iv_app_img);
			mHolder.tv_app_name = (TextView) mView
					.findViewById(R.id.tv_app_name);
			mHolder.iv_app_lock = (ImageView) mView
					.findViewById(R.id.iv_app_lock);

			mView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mView.getTag();
		}
		AppLock msg = mList.get(position);
		if (msg.getModule() != null) {
			// Tags the image with its module, so the view records which app it shows before the
			// load starts.
			mHolder.iv_app_img.setTag(msg.getModule());
			if (mHolder.iv_app_img.getTag() != null
					&& mHolder.iv_app_img.getTag().equals(msg.getModule())) {
				// The module name is placed as-is into a JSON-like query parameter of the icon
				// URL.
				String url = "http://api.example/controller/app/getIcon?param={module:\""
						+ msg.getModule() + "\"}";
				ImageLoader.getInstance()
						.displayImage(url, mHolder.iv_app_img);
			}
		}
		// Only "lock" and "unlock" set an icon; any other status leaves whatever icon the recycled
		// view last showed. getStatus must not return null.
		if (msg.getStatus().equals("lock")) {
			mHolder.iv_app_lock.setImageResource(R.mipmap.pad_app_lock);
		} else if (msg.getStatus().equals("unlock")) {
			mHolder.iv_app_lock.setImageResource(R.mipmap.pad_app_unlock);
		}
		// A new listener on each bind captures this row's position, so a recycled view reports the
		// row it currently shows; setOnLockListener must have been called before any tap.
		mHolder.iv_app_lock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.lock(position);
			}
		});
		mHolder.tv_app_name.setText(msg.getName());

		return mView;
	}

	public void setOnLockListener(OnLockListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback for lock icon taps; the receiver gets the list position and decides what to do.
	 */
	public interface OnLockListener {
		void lock(int position);
	}
}
