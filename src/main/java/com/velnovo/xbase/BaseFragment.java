package com.velnovo.xbase;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.velnovo.util.LogX;

/**
 * Base of the tabs and pages. A subclass keeps its inflated view in {@link #view} and reuses it
 * when its view is created again.
 */
public class BaseFragment extends Fragment {

	protected View view;
	protected Context mContext;
	protected LogX logx = LogX.getLogger();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	/**
	 * Takes a reused view out of its old parent so that it can be added again.
	 */
	protected void removeSelfFromParent(View v) {
		if (v != null && v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
	}
}
