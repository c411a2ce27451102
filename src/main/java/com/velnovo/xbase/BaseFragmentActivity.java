/*
 * Mirrors the plain base for FragmentActivity: it registers itself with ActivityQManager and
 * points mContext and mActivity at itself on create, then unregisters on destroy, so a logout exit
 * also finishes these screens.
 */
package com.velnovo.xbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velnovo.util.LogX;

/**
 * Base of the screens that show support fragments or dialog fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected Context mContext;
	protected Activity mActivity;
	protected LogX logx = LogX.getLogger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		ActivityQManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityQManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
